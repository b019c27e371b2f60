/*
 * A download result that also carries area, territory and market information in a public field.
 */
package app.csvexport;

import com.cysania.collection.framework.sync.AreaTerritoryMarketInfo;
import com.cysania.collection.framework.sync.net.HttpHelper;

public class AreaTerritoryResult extends HttpHelper.DownloadResult {
    public AreaTerritoryMarketInfo marketInfo;
}
