/*
 * Copies values from an XML asset into the static fields of a class named in that same file.
 * parser flattens the document into a map from tag name to trimmed text, skipping the root
 * element. load reads the className entry, loads that class and assigns each static field whose
 * name is a key. Values are assigned as strings.
 */
package com.obnedor.server.websocket.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载配置文件
 */
public class LoadConfigUtil {
    private static final String XML_ENCODING = "utf-8";
    private static final String TAG_ROOTNAME = "root";
    private static final String TAG_CLASSNAME = "className";

    /**
     * 加载assets中的配置文件，并写入目标类的静态字段。
     */
    public static void load(Context ctx, String fileName) throws IOException,
        XmlPullParserException {
        Map<String, String> content = parser(ctx, fileName);
        String className = content.get(TAG_CLASSNAME);
        // A missing or empty className is a hard error, but an unknown class only prints the
        // exception and returns with nothing assigned.
        if (TextUtils.isEmpty(className)) {
            throw new IllegalStateException("missing configuration: missing "
                + TAG_CLASSNAME);
        }
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                int mod = field.getModifiers();
                // Only static fields are written, since set is given a null target object.
                if ((mod & Modifier.STATIC) == Modifier.STATIC) {
                    String fieldName = field.getName();
                    if (content.containsKey(fieldName)) {
                        field.setAccessible(true);
                        // Final fields, or fields that cannot hold a String, make set throw; the
                        // catch below skips that field and goes on.
                        field.set(null, content.get(fieldName));
                    }
                }
            } catch (Exception e) {
                // Try the next field.
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析xml文件的内容
     */
    private static Map<String, String> parser(Context ctx, String fileName)
        throws IOException, XmlPullParserException {

        Map<String, String> content = new HashMap<String, String>();
        InputStream in = ctx.getAssets().open(fileName);

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, XML_ENCODING);

            // Holds the tag whose text is awaited. For <root><host> a.b </host></root> the map
            // gets host → "a.b": root is never recorded, and the name is cleared after the first
            // text so later text is ignored. A repeated tag overwrites the earlier value.
            String lastTagName = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!parser.getName().equals(TAG_ROOTNAME)) {
                            lastTagName = parser.getName();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        lastTagName = null;
                        break;

                    case XmlPullParser.TEXT:
                        if (lastTagName != null) {
                            String value = parser.getText();
                            if (value != null) {
                                content.put(lastTagName, value.trim());
                            }
                            lastTagName = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return content;
    }
}
