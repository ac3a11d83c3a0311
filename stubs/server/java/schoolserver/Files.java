/*
 * The replacement school server's file preview endpoint: the address of the H5 document page
 * (H5Pages) that shows a stored file. Uploads themselves are Account's common/upload.
 */
package schoolserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class Files {

    private Files() {
    }

    static void register(SchoolServer server) {
        final Store store = server.store;
        server.on("/open/api/common/preview/url", request -> {
            request.user();
            String path = request.get("url");
            if (!store.files.containsKey(path)) {
                throw new SchoolServer.ApiError("文件不存在");
            }
            return Account.fields("previewUrl", store.baseUrl + documentUrl(path));
        });
    }

    /** The H5 page showing a stored file. */
    static String documentUrl(String path) {
        try {
            return "/open/api/h5/document?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
