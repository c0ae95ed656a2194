/*
 * Parses a medal condition from JSON with a type and a factors string, such as
 * {"type":"books","factors":"days=-1;count=5"}. Gson fills a ConditionFactors holder, and its two
 * values are copied through the setters. setFactors splits the factors string into a key/value map
 * once, so the typed getters only do map lookups. Keys that are absent read as null from the
 * string getters and as 0 from the numeric ones.
 */
package com.caldevio.core.medal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 获奖条件的解析类
 */
public class MedalCondition extends Condition {
    public static final String FACTORS_SEPARATOR = ";";
    private String type; //获奖类型
    private String factors;  //获奖条件, 用 ; 号隔开

    /**
     * Never cleared, so a later setFactors overwrites matching keys but keeps keys left from
     * earlier strings.
     */
    private Map<String, String> factorMap = new HashMap<String, String>();//getIntFactor时，转换;

    public MedalCondition(String factorsStr) {
        super();
        Gson mGsonHelper = new Gson();
        ConditionFactors mCF = mGsonHelper.fromJson(factorsStr,
                new TypeToken<ConditionFactors>(){}.getType());
        setType(mCF.getType());
        setFactors(mCF.getFactors());
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取当前顺序的条件值：
     * (count=2;bookCount=1) -> getFactors() = "count=2;bookCount=1"
     */
    public String getFactors() {
        return this.factors;
    }

    /**
     * 设置条件值：
     * (count=2;bookCount=1) -> getFactors() = "count=2;bookCount=1"
     * <p>
     * 同时实现param -> cache; 避免每次getXXXFactor进行string解析;
     */
    public void setFactors(String factors) {
        this.factors = factors;
        initFactorMap(factors) ;
    }

    private void initFactorMap(final String factorStr) {
        // Null or empty factors leave the map empty, so every getter returns null or 0.
        if (factorStr == null || factorStr.length() ==0) return;
        String[] fss = factorStr.split( FACTORS_SEPARATOR );//解析
        for (String s : fss) {
            int fs = s.indexOf("=");//得到每一个参数=号的位置
            // fs > 0 skips pieces with no '=' or with nothing before it; "count=2" stores count to
            // "2", and "a=b=c" stores a to "b=c".
            if (fs > 0) {//等号前须有键名
                // Neither side is trimmed, so "count=2; bookCount=1" stores the key " bookCount"
                // with a leading space.
                factorMap.put(s.substring(0, fs), s.substring(fs+1));//放到cache中
            }
        }

    }

    public String getFactor(String key) {
        return factorMap == null ? null : factorMap.get(key);
    }

    public int getIntFactor(String key) {
        if (factorMap != null && factorMap.get(key) != null) {
            // A value that is not an integer, such as "2 " or "two", makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(factorMap.get(key));
        }
        return 0;
    }

    public long getLongFactor(String key) {
        if (factorMap != null && factorMap.get(key) != null) {
            return Long.parseLong(factorMap.get(key));
        }
        return 0;
    }

    /**
     * Returns the raw stored text, the same as getFactor; no date parsing is done.
     */
    public String getDateFactor(String key) {
        return factorMap == null ? null : factorMap.get(key);
    }

    /**
     * 执行条件的映射关系;
     */
    protected static class ConditionFactors {
        /**
         * Gson fills these two fields from the JSON keys of the same names.
         */
        private String factors;  //获奖条件, 用; 号隔开
        private String type;    //获奖类型

        public String getFactors() {
            return factors;
        }

        public void setFactors(String factors) {
            this.factors = factors;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
