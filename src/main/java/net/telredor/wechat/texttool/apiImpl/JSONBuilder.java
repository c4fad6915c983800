package net.telredor.wechat.texttool.apiImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONBuilder - Builds an object of type T from a JSON object
 *
 * @param <T>
 *            Template type parameter - Should be a POJO object
 */
public abstract class JSONBuilder<T>
{

    /**
     * The root.
     */
    protected String root = "";

    /**
     * @param root the root to set
     */
    public void setRoot(String root)
    {
        this.root = root;
    }

    /**
     * Build a T from a json object.
     *
     * @param buffer
     * @return T
     * @throws JSONException
     */
    public abstract T build(JSONObject buffer) throws JSONException;

}
