/*
 * Supplies two shared Jackson mappers: one built lazily on first request that ignores unknown
 * properties and omits null fields, and one plain mapper created when the class loads.
 */
package com.caldevio.utils;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class HHJsonUtil {

    private static volatile ObjectMapper sObjectMapper;
    /**
     * Left at Jackson defaults, so unknown properties fail deserialization here.
     */
    private static final ObjectMapper sStringMapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper(){
        if (sObjectMapper == null){
            synchronized (ObjectMapper.class){
                // Rechecked under the lock so racing threads build only one mapper.
                if (sObjectMapper == null){
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                    mapper.getSerializationConfig().with(SerializationConfig.Feature.INDENT_OUTPUT);
                    mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
                    // Assigned only after configuration; volatile makes the finished instance
                    // visible to other threads.
                    sObjectMapper = mapper;
                }
            }
        }
        return sObjectMapper;
    }

    public static ObjectMapper getStringMapper(){
        return sStringMapper;
    }
}
