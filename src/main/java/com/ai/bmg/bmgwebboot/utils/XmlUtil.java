/*
 * Reads an XML stream with a dom4j SAXReader and returns the root element; any read or parse error
 * is passed on as an exception.
 */
package com.ai.bmg.bmgwebboot.utils;

import java.io.InputStream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML工具类
 */
public class XmlUtil {

    public static Element parseXml(InputStream in) throws Exception {
        return new SAXReader().read(in).getRootElement();
    }
}
