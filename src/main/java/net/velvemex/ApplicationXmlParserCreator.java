/*
 * Supplies gson-xml with a new parser from the platform's Xml factory on each createParser call,
 * with namespace processing off so that prefixes stay part of element and attribute names.
 */
package net.velvemex;

import android.content.Context;
import android.util.Xml;

import com.stanfy.gsonxml.XmlParserCreator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Gives gson-xml the platform's pull parser, without namespace processing.
 */
public class ApplicationXmlParserCreator implements XmlParserCreator {
    private final Context context;

    public ApplicationXmlParserCreator(Context context) {
        this.context = context;
    }

    @Override
    public XmlPullParser createParser() {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        } catch (XmlPullParserException e) {
            // A parser that rejects the feature is rethrown as an unchecked exception, so callers
            // of createParser handle no checked one.
            throw new IllegalStateException(e);
        }
        return parser;
    }
}
