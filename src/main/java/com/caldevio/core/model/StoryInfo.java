/*
 * Flattens several source models into one StoryInfo that stands for either a single story (type
 * TYPE_STORY) or a collection (type TYPE_COLLECTION). Sources include history records, list items,
 * story and collection models, and search results. The static factories each create a fresh
 * instance, set the identifying fields themselves, and then hand the rest to one of two private
 * input overloads, one per source kind. Equality combines id, collectionId and type, while
 * hashCode uses id alone, so instances can be kept in hash collections. A few getters replace null
 * with defaults, but toString reads the raw fields.
 */
package com.caldevio.core.model;

import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.logging.LogHelper;

public class StoryInfo extends BaseVO {

    /**
     * Values stored in type. They are independent of RecommendVO's codes of the same name.
     */
    public static final int TYPE_STORY = 1;
    public static final int TYPE_COLLECTION = 2;

    /**
     * For a story this holds the story id. fromStoryListItem and fromModel store the collection's
     * collectId here instead when the source is a collection.
     */
    private long id;
    // 封面
    private String coverUrl;
    // 声音
    private String soundUrl;
    // 收听位置
    private Long listenPosition;

    private int status;

    /**
     * Boxed so it can be null. The no-arg constructor and the blank results of fromModel and
     * fromStoryListItem leave it null, and equals handles that case.
     */
    private Integer type;

    private int count;

    private Long createTime;

    /**
     * Filled by the factories after scaling: playTime times 1000 in fromStoryHistory, and
     * TrackingUtils.toMillis of the create time elsewhere.
     */
    private Long time;

    private long collectionId;

    // 作者
    private String author;

    // 适合年龄
    private int minAge;

    private int maxAge;

    // 点击数
    private int clickCount;

    private int subscribeCount;

    private double price;

    /**
     * The fields from here down carry no comments. Most are copied only from collection sources by
     * the second input overload or by fromStoryAndDetail.
     */
    private String serialize;

    private String recommend;

    private int subscribe;

    private String name;

    private int collectType;

    private int extFlag;

    private String collectCoverUrl;

    private String introduction;

    private String itemName;

    private int version;

    /**
     * Has a getter but no setter. The factories assign it directly from the source's
     * getCoverNoLetter.
     */
    private String coverNoLetter;

    /**
     * Has a setter but no getter, and toString does not print it.
     */
    private long collectExtFlag;

    public StoryInfo(){
    }

    /**
     * The int id is widened to long, and type and time are autoboxed, so this constructor never
     * leaves type or time null.
     */
    public StoryInfo(int id, String coverUrl, String soundUrl, int type, long time) {
        this.id = id;
        this.coverUrl = coverUrl;
        this.soundUrl = soundUrl;
        this.type = type;
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getMinAge() {
        return minAge;
    }

    public void setMinAge(int minAge) {
        this.minAge = minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Callers get an empty string instead of null. The field itself can still hold null through
     * setCoverUrl, and toString prints it as null.
     */
    public String getCoverUrl() {
        return coverUrl == null ? "" : coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    /**
     * May return null; unlike getTime it has no default.
     */
    public Long getListenPosition() { return listenPosition;}

    public void setListenPosition(Long listenPosition) { this.listenPosition = listenPosition; }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * A null time yields 0. The int 0 and the unboxed long are promoted to long, then reboxed as a
     * Long.
     */
    public Long getTime() {
        return time == null ? 0 : time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public int getExtFlag() {
        return extFlag;
    }

    public void setExtFlag(int extFlag) {
        this.extFlag = extFlag;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Backs the originalPrice field declared below. None of the factories sets it and toString
     * leaves it out, so it stays 0.0 unless set directly.
     */
    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    private double originalPrice;

    public String getSerialize() {
        return serialize;
    }

    public void setSerialize(String serialize) {
        this.serialize = serialize;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public String getCollectCoverUrl() {
        return collectCoverUrl;
    }

    public void setCollectCoverUrl(String collectCoverUrl) {
        this.collectCoverUrl = collectCoverUrl;
    }

    public String getCoverNoLetter() {
        return coverNoLetter;
    }

    public void setCollectExtFlag(long collectExtFlag) {
        this.collectExtFlag = collectExtFlag;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Builds an entry from a play-history record. A collectType of exactly 1 gives TYPE_STORY and
     * any other value gives TYPE_COLLECTION. A null version becomes 1, and playTime is multiplied
     * by 1000 and truncated to long, so a play time of 3 becomes 3000. The history's listen
     * position must be non-null, because longValue is called on it. id is always the story id
     * here, even when the type is TYPE_COLLECTION.
     */
    public static StoryInfo fromStoryHistory(StoryHistoryInfo storyHistory){
        StoryInfo item = new StoryInfo();
        item.setId(storyHistory.getStoryId());

        item.setCollectionId(storyHistory.getCollectId());

        item.setCoverUrl(storyHistory.getCoverUrl());
        item.setListenPosition(storyHistory.getListenPosition().longValue());
        if(storyHistory.getCollectType() == 1){
            item.setType(TYPE_STORY);
        }
        else{
            item.setType(TYPE_COLLECTION);
        }
        item.setCollectType(storyHistory.getCollectType());
        if(storyHistory.getVersion() == null){
            item.setVersion(1);
        }
        else{
            item.setVersion(storyHistory.getVersion());
        }
        item.setSubscribe(storyHistory.getSubscribe());
        item.setSoundUrl(storyHistory.getSoundUrl());
        item.setTime((long) (storyHistory.getPlayTime() * 1000));
        return item;
    }

    /**
     * Returns null only when the item carries no data. List type 1 is read as a story, and types
     * 2, 3 and 4 as a collection. Any other type returns an instance with only default values: id
     * 0 and type null. If the cast or a copy step throws, the exception is logged and the partly
     * filled instance is still returned.
     */
    public static StoryInfo fromStoryListItem(StoryListItem item){
        StoryInfo storyInfo = null;
        if(item.getData() == null){
            return storyInfo;
        }
        storyInfo = new StoryInfo();
        try {
            if (item.getType() == 1) {
                com.caldevio.kada.main.model.StoryInfo model = (com.caldevio.kada.main.model.StoryInfo) item.getData();
                storyInfo.setId(model.getId());
                input(model, storyInfo);
            } else if (item.getType() == 2 || item.getType() == 3 || item.getType() == 4) {
                StoryCollectionInfo model = (StoryCollectionInfo) item.getData();
                storyInfo.setId(model.getCollectId());
                input(model, storyInfo);
            }
        }catch (Exception e){
            LogHelper.logException(e);
            LogHelper.debug("error", e.getMessage());
        }
        return storyInfo;
    }

    /**
     * A story found by the older search API: its id and name.
     */
    public static StoryInfo createInfoBySearch(StoryVO vo) {
        // Only id, name and type are set. Every other field keeps its default, so collectionId is
        // 0 and getTime returns 0.
        StoryInfo info = new StoryInfo();
        info.setId(vo.getId());
        info.setName(vo.getName());
        info.setType(TYPE_STORY);
        return info;
    }

    /**
     * Never returns null. A null model, or one that is neither a story nor a collection, fails
     * both instanceof checks and yields a blank instance with type null. Exceptions during copying
     * are logged and the partial instance is returned.
     */
    public static StoryInfo fromModel(BaseModel model){
        StoryInfo storyInfo = new StoryInfo();
        try {
            if (model instanceof com.caldevio.kada.main.model.StoryInfo) {
                com.caldevio.kada.main.model.StoryInfo story = (com.caldevio.kada.main.model.StoryInfo) model;
                storyInfo.setId(story.getId());
                input(story, storyInfo);

            } else if (model instanceof StoryCollectionInfo) {
                StoryCollectionInfo collection = (StoryCollectionInfo) model;
                storyInfo.setId(collection.getCollectId());
                input(collection, storyInfo);
            }
        } catch (Exception e){
            LogHelper.logException(e);
            LogHelper.debug("error", e.getMessage());
        }
        return storyInfo;
    }

    /**
     * Returns null for a null story. The collection id is written twice: first from the story,
     * then from the collectionId argument. The later write wins, so the argument always decides
     * the result.
     */
    @Deprecated
    public static StoryInfo fromLegacyStory(com.caldevio.kada.main.model.StoryInfo storyInfo, int collectionId, String collectCoverUrl, int collectType){
        StoryInfo item = null;
        if(storyInfo != null) {
            item = new StoryInfo();
            item.setId(storyInfo.getId());
            item.setCoverUrl(storyInfo.getCoverUrl());
            item.coverNoLetter = storyInfo.getCoverNoLetter();
            item.setSoundUrl(storyInfo.getSoundUrl());
            item.setName(storyInfo.getName());
            item.setTime(TrackingUtils.toMillis(storyInfo.getCreateTime()));
            item.setCollectionId(storyInfo.getCollectId());

            item.setMaxAge(storyInfo.getMaxAge());
            item.setMinAge(storyInfo.getMinAge());
            item.setExtFlag(storyInfo.getExtFlag());
            item.setType(TYPE_STORY);
            item.setCollectType(collectType);
            item.setCollectionId(collectionId);
            item.setListenPosition(Long.valueOf(0));
            item.setVersion(storyInfo.getVersion());
            item.setClickCount(storyInfo.getClickCount());
            item.setCollectCoverUrl(collectCoverUrl);
        }
        return item;
    }

    /**
     * Returns null for a null story without touching collection; otherwise collection must be
     * non-null. Several fields are overwritten by the collection's values: collectionId replaces
     * the story's collect id, and name is set from the story first and then replaced by the
     * collection's name. Moving those lines would change which value survives.
     */
    public static StoryInfo fromStoryAndDetail(com.caldevio.kada.main.model.StoryInfo storyInfo, StoryCollectionDetail collection){
        StoryInfo item = null;
        if(storyInfo != null) {
            item = new StoryInfo();
            item.setId(storyInfo.getId());
            item.setCoverUrl(storyInfo.getCoverUrl());
            item.coverNoLetter = storyInfo.getCoverNoLetter();
            item.setSoundUrl(storyInfo.getSoundUrl());
            item.setName(storyInfo.getName());
            item.setTime(TrackingUtils.toMillis(storyInfo.getCreateTime()));
            item.setCollectionId(storyInfo.getCollectId());

            item.setMaxAge(storyInfo.getMaxAge());
            item.setMinAge(storyInfo.getMinAge());
            item.setExtFlag(storyInfo.getExtFlag());
            item.setType(TYPE_STORY);
            item.setCollectionId(collection.getCollectId());
            item.setCollectType(collection.getCollectType());
            item.setListenPosition(Long.valueOf(0));
            item.setVersion(storyInfo.getVersion());
            item.setClickCount(storyInfo.getClickCount());
            item.setCollectCoverUrl(collection.getCoverUrl());
            item.setSubscribe(collection.getSubscribe());
            item.setStatus(storyInfo.getStatus());

            item.setName(collection.getName());
            item.setAuthor(collection.getAuthor());
            item.setSerialize(collection.getSerialize());
            item.setIntroduction(collection.getIntroduction());
        }
        return item;
    }

    /**
     * Copies story fields and forces type to TYPE_STORY and listen position to 0. It sets neither
     * id nor collectType nor subscribe, so callers set id before calling.
     */
    private static void input(com.caldevio.kada.main.model.StoryInfo storyInfo, StoryInfo item){
        item.setCoverUrl(storyInfo.getCoverUrl());
        item.coverNoLetter = storyInfo.getCoverNoLetter();
        item.setSoundUrl(storyInfo.getSoundUrl());
        item.setListenPosition(Long.valueOf(0));
        item.setCollectionId(storyInfo.getCollectId());
        item.setMinAge(storyInfo.getMinAge());
        item.setMaxAge(storyInfo.getMaxAge());
        item.setExtFlag(storyInfo.getExtFlag());
        item.setName(storyInfo.getName());
        item.setTime(TrackingUtils.toMillis(storyInfo.getCreateTime()));
        item.setType(TYPE_STORY);
        item.setVersion(storyInfo.getVersion());
        item.setClickCount(storyInfo.getClickCount());
        item.setStatus(storyInfo.getStatus());
    }

    /**
     * Copies collection fields and forces type to TYPE_COLLECTION. It leaves id, soundUrl, time,
     * listenPosition, version and extFlag untouched, so callers set id themselves.
     */
    private static void input(StoryCollectionInfo collection, StoryInfo item){
        item.setCollectionId(collection.getCollectId());
        item.setCoverUrl(collection.getCoverUrl());
        item.setCount(collection.getCount());
        item.setStatus(collection.getStatus());
        item.setMinAge(collection.getMinAge());
        item.setMaxAge(collection.getMaxAge());
        item.setCollectCoverUrl(collection.getCollectCoverUrl());
        item.setName(collection.getName());
        item.setCollectType(collection.getCollectType());
        item.setType(TYPE_COLLECTION);
        item.setClickCount(collection.getClickCount());
        item.setSubscribeCount(collection.getSubscribeCount());
        item.setPrice(collection.getPrice());
        item.setSerialize(collection.getSerialize());
        item.setRecommend(collection.getRecommend());
        item.setSubscribe(collection.getSubscribe());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact class check means an instance of any subclass never equals a StoryInfo.
        if (o == null || o.getClass() != StoryInfo.class)
            return false;
        StoryInfo model = (StoryInfo)o;
        // A null type on either side matches only another null type.
        return model.getId() == getId() && model.getCollectionId() == getCollectionId() && (model.getType() == null ? getType() == null : model.getType().equals(getType()));
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the long id, so ids 1 and 4294967297 share hash
        // 1. Equal objects still match because equals requires equal ids.
        return (int)getId();
    }

    @Override
    public String toString() {
        // Reads fields directly, so a null coverUrl or time prints as null rather than the getter
        // defaults. originalPrice, coverNoLetter and collectExtFlag are not printed, and status is
        // printed inside quotes even though it is an int.
        return "StoryInfo{" +
                "id=" + id +
                ", coverUrl='" + coverUrl + '\'' +
                ", soundUrl='" + soundUrl + '\'' +
                ", listenPosition=" + listenPosition +
                ", type=" + type +
                ", count=" + count +
                ", createTime=" + createTime +
                ", time=" + time +
                ", collectionId=" + collectionId +
                ", author='" + author + '\'' +
                ", minAge=" + minAge +
                ", maxAge=" + maxAge +
                ", name='" + name + '\'' +
                ", collectType=" + collectType +
                ", extFlag=" + extFlag +
                ", itemName='" + itemName + '\'' +
                ", version=" + version +
                ", clickCount=" + clickCount +
                ", subscribeCount=" + subscribeCount +
                ", price=" + price +
                ", serialize='" + serialize + '\'' +
                ", recommend='" + recommend + '\'' +
                ", subscribe=" + subscribe +
                ", collectCoverUrl='" + collectCoverUrl + '\'' +
                ", status='" + status + '\'' +
                '}';
    }

}
