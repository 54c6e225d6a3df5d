/*
 * Empty base letting AdManager's report calls accept AdEntity or StyleAdEntity.
 */
package pelmelix.common.module.ad;

public abstract class BaseAdEntity {
}
