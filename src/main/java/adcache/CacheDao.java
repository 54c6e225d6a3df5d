package adcache;

/**
 * Made with the other DAOs on the shared DbHelper; nothing reads through it yet.
 */
public class CacheDao {
    private final DbHelper helper;

    public CacheDao(DbHelper helper) {
        this.helper = helper;
    }
}
