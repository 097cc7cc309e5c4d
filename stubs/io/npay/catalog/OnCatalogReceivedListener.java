/* Stand-in for the NPay billing SDK's catalog listener (1 = catalog, 2 = previous purchases). */
package io.npay.catalog;

import java.util.List;

public interface OnCatalogReceivedListener {
    void OnCatalogReceived(int responseType, List<NPayCatalogItem> result);
}
