/*
 * Queues reading and habit events in the tracking store as Tracking rows and drains them again by
 * type. Each createWith factory builds a row with a type code, status 0, the current time in
 * milliseconds and a data string. For the three info classes that string is their Gson JSON; for
 * reading-complete it is the plain id. Each save overload passes the built row to
 * trackingDB().save. Each load method queries one type up to a limit, keeps rows of that type with
 * non-empty data, parses them back and deletes every fetched row, so loading is a destructive
 * read.
 */
package com.caldevio.core.tracking;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.db.main.entities.Tracking;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends Tracking so that the factories can build rows of the entity type; every factory returns
 * the new object typed as Tracking.
 */
public class TrackingHelper extends Tracking {

    /**用户阅读事件的追踪日志*/
    public static final int TRACKING_TYPE_ReadingBooksInfo = 1;
    public static final int TRACKING_TYPE_ReadingComplete = 3;
    public static final int TRACKING_TYPE_UserHabitInfo = 4;
    public static final int TRACKING_TYPE_ReadingStoryInfo = 5;

    /**
     * Builds a reading-complete row whose data is the id in decimal, e.g. id 42 gives "42", while
     * collectId goes into its own column rather than into the data string.
     */
    public static Tracking createWithReadingComplete(long id , long collectId) {
        TrackingHelper tracking = new TrackingHelper();
        tracking.setType(TRACKING_TYPE_ReadingComplete);
        tracking.setCollectId(collectId);
        tracking.setStatus(0);
        tracking.setData(id+"");
        tracking.setCreateTime(System.currentTimeMillis());
        return tracking;
    }

    /**
     * collectId ends up both in the row column and inside the JSON, since Gson writes every
     * non-transient field of the object; a null bookId is left out of the JSON under Gson's
     * default settings.
     */
    public static Tracking createWithReadingBooksInfo(ReadingBooksInfo readingBooksInfo) {
        TrackingHelper tracking = new TrackingHelper();
        tracking.setType(TRACKING_TYPE_ReadingBooksInfo);
        tracking.setStatus(0);
        tracking.setCollectId(readingBooksInfo.getCollectId());
        Gson gson = new Gson();
        Type type = new TypeToken<ReadingBooksInfo>(){}.getType();
        String json = gson.toJson(readingBooksInfo, type);
        tracking.setData(json);
        tracking.setCreateTime(System.currentTimeMillis());
        return tracking;
    }

    /**
     * Unlike the other info factories, no collect id is copied onto the row, since UserHabitInfo
     * carries none.
     */
    public static Tracking createWithUserHabitInfo(UserHabitInfo readingBooksInfo){
        TrackingHelper tracking = new TrackingHelper();
        tracking.setType(TRACKING_TYPE_UserHabitInfo);
        tracking.setStatus(0);
        Gson gson = new Gson();
        Type type = new TypeToken<UserHabitInfo>(){}.getType();
        String json = gson.toJson(readingBooksInfo, type);
        tracking.setData(json);
        tracking.setCreateTime(System.currentTimeMillis());
        return tracking;
    }

   /**
    * Same shape as the books factory but with the story type code; the parameter here is a
    * ReadingStoryInfo despite its name.
    */
   public static Tracking createWithReadingStoryInfo(ReadingStoryInfo readingBooksInfo){
	        TrackingHelper tracking = new TrackingHelper();
	        tracking.setType(TRACKING_TYPE_ReadingStoryInfo);
	        tracking.setCollectId(readingBooksInfo.getCollectId());
	        tracking.setStatus(0);
	        Gson gson = new Gson();
	        Type type = new TypeToken<ReadingStoryInfo>(){}.getType();
	        String json = gson.toJson(readingBooksInfo, type);
	        tracking.setData(json);
	        tracking.setCreateTime(System.currentTimeMillis());
	        return tracking;
    }
    
    /**
     * Each save overload builds its row with the matching factory, so the create time is the
     * moment of saving.
     */
    public static void save(long id , long collectId) {
        DatabaseManager.getInstance().trackingDB().save(createWithReadingComplete(id, collectId));
    }

    public static void save(ReadingBooksInfo readingBooksInfo) {
        DatabaseManager.getInstance().trackingDB().save(createWithReadingBooksInfo(readingBooksInfo));
    }

    public static void save(UserHabitInfo readingBooksInfo){//记录所有用户习惯
        DatabaseManager.getInstance().trackingDB().save(createWithUserHabitInfo(readingBooksInfo));
    }

    public static void save(ReadingStoryInfo readingBooksInfo){
        DatabaseManager.getInstance().trackingDB().save(createWithReadingStoryInfo(readingBooksInfo));
    }

    /**
     * Saves already-built rows unchanged; since loadReadingComplete returns Tracking rows, its
     * results can be passed straight back here.
     */
    public static void save(List<Tracking> data) {
        DatabaseManager.getInstance().trackingDB().save(data);
    }

    /**
     * Returns raw Tracking rows rather than parsed objects because the data is just the id string;
     * callers read it with getData and getCollectId.
     */
    public static List<Tracking> loadReadingComplete(int limit) {
        List<Tracking> data = new ArrayList<Tracking>();
        // The type is checked again per row below, so any row of another type that the query
        // returns is dropped rather than returned.
        List<Tracking> originData = DatabaseManager.getInstance().trackingDB().query(TRACKING_TYPE_ReadingComplete, limit);
        // A null or empty query result skips the delete and yields an empty list, never null.
        if (originData != null && !originData.isEmpty()) {
            for (Tracking item : originData) {
                if (item.getType() ==  TRACKING_TYPE_ReadingComplete) {
                    if (item.getData() != null && !TextUtils.isEmpty(item.getData())) {
                        data.add(item);
                    }
                }
            }
            // Deletes every fetched row, including those skipped for a wrong type or empty data,
            // so skipped rows are discarded too and a later call won't return the same rows again.
            DatabaseManager.getInstance().trackingDB().delete(originData);
            return data;
        }
        return data;
    }

    /**
     * Drains book-reading rows and turns each JSON data string back into a ReadingBooksInfo with
     * one Gson instance per call.
     */
    public static List<ReadingBooksInfo> loadReadingBooksInfo(int limit){
        List<ReadingBooksInfo> data = new ArrayList<ReadingBooksInfo>();
        List<Tracking> originData = DatabaseManager.getInstance().trackingDB().query(TRACKING_TYPE_ReadingBooksInfo, limit);
        if (originData != null && !originData.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ReadingBooksInfo>() {}.getType();
            for (Tracking item : originData) {
                if (item.getType() ==  TRACKING_TYPE_ReadingBooksInfo) {
                    if (item.getData() != null && !TextUtils.isEmpty(item.getData())) {
                        // A JsonSyntaxException from malformed data leaves the loop before the
                        // delete, so none of this batch is deleted and nothing is returned.
                        ReadingBooksInfo readingBooksInfo = gson.fromJson(item.getData(), type);
                        data.add(readingBooksInfo);
                    }
                }
            }
            DatabaseManager.getInstance().trackingDB().delete(originData);
            return data;
        }
        return data;
    }

    /**
     * Parses UserHabitInfo JSON rows with the same filter, parse and delete steps as
     * loadReadingBooksInfo.
     */
    public static List<UserHabitInfo> loadUserHabitInfo(int limit){
        List<UserHabitInfo> data = new ArrayList<UserHabitInfo>();
        List<Tracking> originData = DatabaseManager.getInstance().trackingDB().query(TRACKING_TYPE_UserHabitInfo, limit);
        if (originData != null && !originData.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<UserHabitInfo>() {}.getType();
            for (Tracking item : originData) {
                if (item.getType() ==  TRACKING_TYPE_UserHabitInfo) {
                    if (item.getData() != null && !TextUtils.isEmpty(item.getData())) {
                        if(item.getData().length()>0){
                            UserHabitInfo readingBooksInfo = gson.fromJson(item.getData(), type);
                            data.add(readingBooksInfo);
                        }
                    }
                }
            }
            DatabaseManager.getInstance().trackingDB().delete(originData);
            return data;
        }
        return data;
    }
	 
	/**
	 * Same drain as loadReadingBooksInfo, applied to story rows; a malformed row likewise aborts
	 * the call before any delete.
	 */
	public static List<ReadingStoryInfo> loadReadingStoryInfo(int limit){
        List<ReadingStoryInfo> data = new ArrayList<ReadingStoryInfo>();
        List<Tracking> originData = DatabaseManager.getInstance().trackingDB().query(TRACKING_TYPE_ReadingStoryInfo, limit);
        if (originData != null && !originData.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<ReadingStoryInfo>() {}.getType();
            for (Tracking item : originData) {
                if (item.getType() ==  TRACKING_TYPE_ReadingStoryInfo) {
                    if (item.getData() != null && !TextUtils.isEmpty(item.getData())) {
                    	ReadingStoryInfo readingBooksInfo = gson.fromJson(item.getData(), type);
                        data.add(readingBooksInfo);
                    }
                }
            }
            DatabaseManager.getInstance().trackingDB().delete(originData);
            return data;
        }
        return data;
    }

    /**用户阅读绘本行为*/
    static public class ReadingBooksInfo {
        long collectId;
        /**
         * type and version are plain fields serialized into the JSON; the row's own type code is
         * set by the factory, independently of this value.
         */
        int type;
        Long bookId;            //绘本ID
        String beginTime;       //阅读起始时间
        String endTime;         //阅读结束时间
        int readingTime;        //阅读时间
        int readingPages;       //浏览页数
        int readCurrentPage;    //停留页
        int version;

        public long getCollectId() {
            return collectId;
        }

        public void setCollectId(long collectId) {
            this.collectId = collectId;
        }

        public Long getBookId() {
            return bookId;
        }

        public void setBookId(Long bookId) {
            this.bookId = bookId;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getReadingTime() {
            return readingTime;
        }

        public void setReadingTime(int readingTime) {
            this.readingTime = readingTime;
        }

        public int getReadingPages() {
            return readingPages;
        }

        public void setReadingPages(int readingPages) {
            this.readingPages = readingPages;
        }

        public int getReadCurrentPage() {
            return readCurrentPage;
        }

        public void setReadCurrentPage(int readCurrentPage) {
            this.readCurrentPage = readCurrentPage;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
    
    
   /**用户听故事*/
	static public class ReadingStoryInfo {
	     long collectId;    	
		 long storyId;          
	     String beginTime;       //起始时间
	     String endTime;         //结束时间
	     int readCurrentTime;
	     int readComplete;    	 //是否完成
	     int readTime;
	     int type;
	     int version;
		
        public long getCollectId() {
           return  collectId;
        }

        public void setCollectId(long collectId) {
            this.collectId = collectId;
        }
        
	    public long getStoryId() {
	           return  storyId;
	    }

	    public void setStoryId(long storyId) {
	            this.storyId = storyId;
		}


        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
      
        public int getReadCurrentTime() {
            return readCurrentTime;
        }

        public void setReadCurrentTime(int readCurrentTime) {
            this.readCurrentTime = readCurrentTime;
        }   
        
        public int getReadComplete() {
            return readComplete;
        }

        public void setReadComplete(int readComplete) {
            this.readComplete = readComplete;
        }
        
        public int getReadTime() {
            return readTime;
        }

        public void setReadTime(int readTime) {
            this.readTime = readTime;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

    }

    /**
     * JSON payload of a habit row; all four fields are strings, so the trigger time is stored in
     * whatever text form the caller supplies.
     */
    static public class UserHabitInfo {
        String traceId;         //跟踪ID
        String name;            //习惯名称
        String content;         //习惯内容
        String triggerTime;     //发生时间

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(String triggerTime) {
            this.triggerTime = triggerTime;
        }

        public String getTraceId() {
            return traceId;
        }

        public void setTraceId(String traceId) {
            this.traceId = traceId;
        }
    }
}
