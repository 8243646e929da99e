package qsbk.app.core.net.response;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;

import qsbk.app.core.utils.LogUtils;

/**
 * A successful answer: the JSON object (parent), its text (response), and readers that turn the
 * whole body or one of its keys into models. Models are read with Gson, whichever type holder the
 * caller passes, so their Gson names apply.
 */
public class BaseResponse {
    private static final Gson GSON = new Gson();

    public JSONObject parent;
    public String response;

    public BaseResponse(JSONObject parent) {
        this.parent = parent;
        this.response = parent.toString();
    }

    public <T> T getResponse(TypeToken<T> type) {
        return fromJson(response, type.getType());
    }

    public <T> T getResponse(TypeReference<T> type) {
        return fromJson(response, type.getType());
    }

    public <T> T getResponse(String key, TypeToken<T> type) {
        Object value = parent.opt(key);
        return value == null ? null : fromJson(value.toString(), type.getType());
    }

    public <T> T getListResponse(String key, TypeToken<T> type) {
        return getResponse(key, type);
    }

    public JSONObject getData(String key) {
        return parent.optJSONObject(key);
    }

    public int getSimpleDataInt(String key) {
        return parent.optInt(key);
    }

    public long getSimpleDataLong(String key) {
        return parent.optLong(key);
    }

    public boolean getSimpleDataBoolean(String key) {
        return parent.optBoolean(key);
    }

    public String getSimpleDataStr(String key) {
        return parent.optString(key);
    }

    private static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtils.e("BaseResponse", "parse " + type + " failed", e);
            return null;
        }
    }
}
