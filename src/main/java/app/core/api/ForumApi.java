/*
 * Wraps an Apache XML-RPC client bound to one server address, with a 5 s connect and a 10 s reply
 * timeout. call passes a method name and arguments straight through and returns the raw answer.
 * result casts that answer to a struct, lifts its "result" flag and "result_text" message into an
 * ApiResult, and keeps the whole struct as data.
 */
package app.core.api;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.util.Map;

/** The forum server's XML-RPC calls; a struct answer arrives as a Map, an array as Object[]. */
public class ForumApi {
    /**
     * The outcome of a call: the success flag, the server's message and the decoded answer;
     * ForumManager leaves data null on failure.
     */
    public static class ApiResult<T> {
        public boolean success;
        public String message;
        public T data;

        public ApiResult(boolean success, String message, T data) {
            this.success = success;
            this.message = message;
            this.data = data;
        }
    }

    private final XmlRpcClient client = new XmlRpcClient();

    public ForumApi(String url) throws Exception {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(url));
        config.setConnectionTimeout(5000);
        config.setReplyTimeout(10000);
        client.setConfig(config);
    }

    public Object call(String method, Object... params) throws Exception {
        return client.execute(method, params);
    }

    /** Calls a method that answers a struct with "result" and "result_text". */
    @SuppressWarnings("unchecked")
    public ApiResult<Map<String, Object>> result(String method, Object... params) throws Exception {
        Map<String, Object> map = (Map<String, Object>) call(method, params);
        // A missing or non-Boolean "result" counts as failure, and an answer that is not a struct
        // throws at the cast.
        return new ApiResult<Map<String, Object>>(Boolean.TRUE.equals(map.get("result")), (String) map.get("result_text"), map);
    }
}
