package com.brirovio.sina.libcommon.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonTools {
    /**
     * 将json字符串转化为javabean
     * 该类中的泛型T,确保根据传入的javabean类,返回javabean对象
     * @param jsonStr  请求的数据
     * @param mClass 需要转化为的javabean对象
     * @return  T   返回的javabean对象
     */
    public static <T> T fromJson2(String jsonStr, Class<T> mClass) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, mClass);
    }
    /**
     * 将json 的数组形式转化为 javabean的list
     * 默认框架 jsonStr的数据结构满足 [{"":"","":""},{"":"","":""},{"":"","":""}]
     *
     * @param jsonStr 请求返回的数据
     * @param mClass  需要转化为的list中bean 的class
     * @return 返回bean  的 list 集合
     */
    public static <T> List<T> fromJsonArray(String jsonStr, Class<T> mClass) {
        List<T> list = new ArrayList<T>();
        Gson gson = new Gson();
        JsonArray array = new JsonParser().parse(jsonStr).getAsJsonArray();
        for (final JsonElement elem : array) {
            list.add(gson.fromJson(elem, mClass));
        }
        return list;
    }
}
