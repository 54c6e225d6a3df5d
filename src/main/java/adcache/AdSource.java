package adcache;

import java.util.List;

/**
 * One ad position asked for: requestId keys the cache, positionId and advNum go into the reports.
 * templateTypes, when not null or empty, limits the templates taken.
 */
public class AdSource implements Cloneable {
    public int requestId;
    public int positionId;
    public int advNum;
    public List<Integer> templateTypes;
    public boolean requireLocal;
    public boolean allowExpired;

    public AdSource() {
    }

    public AdSource copy() throws CloneNotSupportedException {
        return (AdSource) clone();
    }

    @Override
    public String toString() {
        return "AdSource [requestId=" + requestId + ", positionId=" + positionId + ", advNum=" + advNum
                + ", templateTypes=" + templateTypes + ", requireLocal=" + requireLocal
                + ", allowExpired=" + allowExpired + "]";
    }
}
