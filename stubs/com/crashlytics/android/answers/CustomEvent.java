package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Fabric's Answers SDK, which can't be had here: a named event with its numeric
 * attributes, as the app builds it.
 */
public class CustomEvent
{
    private final String m_name;
    private final Map<String, Number> m_attributes = new LinkedHashMap<String, Number>();

    public CustomEvent(String a_name)
    {
        m_name = a_name;
    }

    public CustomEvent putCustomAttribute(String a_key, Number a_value)
    {
        m_attributes.put(a_key, a_value);
        return this;
    }

    @Override
    public String toString()
    {
        return m_name + " " + m_attributes;
    }
}
