/*
 * Jackson helpers that share one static ObjectMapper. getCollectionType builds a parameterized
 * JavaType such as ArrayList of an element class. getCollection uses that type to read a JSON
 * array into a list whose elements are that class, not generic maps.
 */
package com.ai.bmg.bmgwebboot.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON与对象转换工具类
 */
public class ObjectUtil {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
        return objectMapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
    }

    public static <T> List<T> getCollection(String json, Class<T> elementClass) throws Exception {
        return objectMapper.readValue(json, getCollectionType(ArrayList.class, elementClass));
    }
}
