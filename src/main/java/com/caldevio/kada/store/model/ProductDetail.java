/*
 * Holds goods detail read from the server. The specification lists give the values a buyer can
 * choose, and product2spec ties each combination of chosen value ids to its price, stock and cart
 * rec_id. CartManager.addToCart reads product2spec and, with exactly one entry, adds that entry's
 * rec_id without asking.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * The detail of goods: its pictures, properties, specifications and the price of each
 * specification pair.
 */
public class ProductDetail extends BaseModel {
    /**
     * id and product_id are separate keys; the add-to-cart call sends product_id.
     */
    private String id;
    private String product_id;
    private String goods_name;
    private int goods_number;
    private int comment_count;
    private List<GoodImg> pictures;
    private List<Properties> properties;
    private List<Specification> specification;
    /**
     * Each entry is one combination of specification values, so the count can exceed the number of
     * specifications: 2 colours by 3 sizes allow up to 6 entries.
     */
    private List<SpecToPrice> product2spec;

    public String getId() {
        return id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public int getGoods_number() {
        return goods_number;
    }

    public int getComment_count() {
        return comment_count;
    }

    public List<GoodImg> getPictures() {
        return pictures;
    }

    public List<Properties> getProperties() {
        return properties;
    }

    public List<Specification> getSpecification() {
        return specification;
    }

    public List<SpecToPrice> getProduct2spec() {
        return product2spec;
    }

    /**
     * A property of the goods (name and value).
     */
    public static class Properties extends BaseModel {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * A specification and its values.
     */
    public static class Specification extends BaseModel {
        private List<SpecValue> value;

        public List<SpecValue> getValue() {
            return value;
        }
    }

    /**
     * A value of a specification.
     */
    public static class SpecValue extends BaseModel {
        private String id;
        private String label;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * The price and stock of one combination of specification values.
     */
    public static class SpecToPrice extends BaseModel {
        /**
         * The SpecValue ids making up this combination, kept as texts; a chosen set of values is
         * matched against these ids.
         */
        private List<String> spec_private_value_id;
        private String rec_id;
        /**
         * Stock is held per combination, so one combination can run out while others of the same
         * goods are still available.
         */
        private int store;
        private String price;
        /**
         * price and mktprice stay texts, so any sum or comparison has to parse them first.
         */
        private String mktprice;

        public List<String> getSpec_private_value_id() {
            return spec_private_value_id;
        }

        public String getRec_id() {
            return rec_id;
        }

        public int getStore() {
            return store;
        }

        public String getPrice() {
            return price;
        }

        public String getMktprice() {
            return mktprice;
        }
    }
}
