package com.caldevio.kada;

public class URLScheme {
	/**
	 * Both prebuilt list links and buildRedirectURIPlay join this value with "://", so changing it
	 * changes every link formed here.
	 */
	public static final String SCHEMA = "kada";
	public static final String REDIRECT_URI_FORMAT_OPENBOOK = "openbook";
	public static final String REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION = "openbookcollection";
	/**
	 * The numbered values such as "openbookcollection2" are separate strings, not aliases of the
	 * unnumbered ones, so each must be handled on its own.
	 */
	public static final String REDIRECT_URI_FORMAT_OPENBOOKCOLLECTION2 = "openbookcollection2";
	public static final String REDIRECT_URI_FORMAT_OPENBOOKCOLLECTIONCOMMON = "openbookcollectioncommon";
	public static final String REDIRECT_URI_FORMAT_OPENSTORY = "openstory";
	public static final String REDIRECT_URI_FORMAT_OPENSTORY2 = "openstory2";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYCOLLECTION = "openstorycollection";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYCOLLECTION2 = "openstorycollection2";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYCOLLECTIONCOMMON = "openstorycollectioncommon";
	public static final String REDIRECT_URI_FORMAT_DATALIST = "datalist";
	public static final String REDIRECT_URI_FORMAT_OPENTASKLIST = "opentasklist";
	public static final String REDIRECT_URI_FORMAT_OPENBOOKCATEGORY = "openbookcategory";
	public static final String REDIRECT_URI_FORMAT_OPENBOOKSHELF = "openbookshelf";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYCATEGORY = "openstorycategory";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYCATEGORYHOME = "openstorycategoryhome";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYSHELF = "openstoryshelf";
	public static final String REDIRECT_URI_FORMAT_OPENMAINTAB = "openmaintab";
	public static final String REDIRECT_URI_FORMAT_OPENLOGIN = "openlogin";
	/**
	 * This value keeps a capital S, unlike its neighbours, so a case-sensitive comparison must use
	 * it exactly as written.
	 */
	public static final String REDIRECT_URI_FORMAT_OPENSOURCE = "openSource";
	public static final String REDIRECT_URI_FORMAT_OPENCONTROLLER = "opencontroller";
	public static final String REDIRECT_URI_FORMAT_OPENPRODUCTLIST = "openproductlist";
	public static final String REDIRECT_URI_FORMAT_REFRESHCOIN = "refreshcoin";
	public static final String REDIRECT_URI_FORMAT_OPENRECORD = "openrecord";
	public static final String REDIRECT_URI_FORMAT_OPENCATEGORY = "opencategory";
	public static final String REDIRECT_URI_FORMAT_OPENURL = "openurl";
	/**
	 * Although its name lacks the FORMAT part, this holds a host value of the same kind as the
	 * constants around it.
	 */
	public static final String REDIRECT_OPEN_WEB_URL = "openweburl";
	public static final String REDIRECT_URI_FORMAT_OPENEXCELLENTSUBJECT = "openexcellentsubject";
	public static final String REDIRECT_URI_FORMAT_OPENEXCELLENTSELECTBOOK = "openexcellentselectbook";
	public static final String REDIRECT_URI_FORMAT_OPENEXCELLENTSELECTSTORY = "openexcellentselectstory";
	public static final String REDIRECT_URI_FORMAT_OPENGOODSDETAIL = "opengoodsdetail";
	/**
	 * Names and values differ here: the LIST constants end in "listhome" and the HOME constants in
	 * "home", so match on the value rather than the name.
	 */
	public static final String REDIRECT_URI_FORMAT_OPENBOOKIPLIST = "openbookiplisthome";
	public static final String REDIRECT_URI_FORMAT_OPENBOOKIPHOME = "openbookiphome";
	public static final String REDIRECT_URI_FORMAT_OPENORGLIST = "openorglisthome";
	public static final String REDIRECT_URI_FORMAT_OPENORGHOME = "openorghome";
	public static final String REDIRECT_URI_FORMAT_BACKTOHOME = "backtohome";
	public static final String REDIRECT_URI_FORMAT_OPENREDPACKET = "openredpacket";
	public static final String REDIRECT_URI_FORMAT_OPENSTORYCOLLECTIONCATEGORY = "openstorycollectioncategory";
	/**
	 * The values contain "lostmyname" while the names only say LOST.
	 */
	public static final String REDIRECT_URI_FORMAT_OPENLOSTBOOK = "openlostmynamebook";
	public static final String REDIRECT_URI_FORMAT_OPENLOSTBOOKSTORE = "openlostmynamestore";
	public static final String REDIRECT_URI_FORMAT_OPENLOSTHOME = "openlostmynamehome";
	public static final String REDIRECT_URI_FORMAT_OPENMYADDRESS = "openmyaddress";
	public static final String REDIRECT_URI_FORMAT_OPENPAYSTORYCOLLECTION="openpaystorycollection";
	public static final String REDIRECT_URI_FORMAT_OPENPAYBOOKCOLLECTION="openpaybookcollection";
	public static final String REDIRECT_URI_FORMAT_OPENTALENTPLAN = "opentalentplan";
	public static final String REDIRECT_URI_FORMAT_OPENTALENTPLANBOOK = "opentalentplanbook";
	public static final String REDIRECT_URI_FORMAT_PLAYNEWMEDAL = "playnewmedal";
    public static final String REDIRECT_URI_FORMAT_OPENDAILYTASK = "opendailytask";
    public static final String REDIRECT_URI_FORMAT_OPENCOINCENTER = "opencoincenter";
    public static final String REDIRECT_URI_FORMAT_OPENCOINHOME = "opencoinhome";
    public static final String REDIRECT_URI_FORMAT_REFRESHSTORYSUBSCRIBELIST = "refreshstorysubscribelist";
    public static final String REDIRECT_URI_FORMAT_REFRESHBOOKSUBSCRIBELIST = "refreshbooksubscribelist";
    public static final String REDIRECT_URI_FORMAT_OPENSETTING = "opensetting";
    public static final String REDIRECT_URI_FORMAT_OPENVIP = "openvip";

    public static final String REDIRECT_URI_FORMAT_OPEN_BOOK_EXCELLENT_LIST = SCHEMA + "://" +
            URLScheme.REDIRECT_URI_FORMAT_OPENEXCELLENTSUBJECT + "?" + "module" +
            "=config&" + "path" + "=getListConfig.json&" +
            "title" + "=绘本人气榜&configType=";
    /**
     * Has the same host, module, path and trailing empty configType as the constant above and
     * differs only in the title text.
     */
    public static final String REDIRECT_URI_FORMAT_OPEN_STORY_EXCELLENT_LIST = SCHEMA + "://" +
            URLScheme.REDIRECT_URI_FORMAT_OPENEXCELLENTSUBJECT + "?" + "module" +
            "=config&" + "path" + "=getListConfig.json&" +
            "title" + "=听书人气榜&configType=";
    public static final String REDIRECT_URI_FORMAT_OPEN_MY_WALLET = "openmywallet";
    public static final String REDIRECT_URI_FORMAT_OPEN_COMPLETE_BABY_INFO = "opencompletebabyinfo";
    public static final String REDIRECT_URI_FORMAT_OPEN_BIND_PHONE = "openbindphone";
    public static final String REDIRECT_URI_FORMAT_OPEN_TALENTPLAN_OR_INTRODUCTION = "opentalentplanorintroduction";
    public static final String REDIRECT_URI_FORMAT_OPENMINIPROGRAM = "openminiprogram";

	/**
	 * The type codes are distinct but not contiguous: 5, 6, 9, 11 and 14 are not defined here, so
	 * the values cannot serve as array indexes or loop bounds.
	 */
	public static final int TYPE_BOOK = 1;
	public static final int TYPE_BOOK_COLLECTION = 2;
	public static final int TYPE_STORY = 3;
	public static final int TYPE_STORY_COLLECTION = 4;
	public static final int TYPE_BOOK_CATEGORY = 7;
	public static final int TYPE_STORY_CATEGORY = 8;
    public static final int TYPE_URL = 10;
    public static final int TYPE_ORG_HOME = 12;
    public static final int TYPE_ORG_LIST = 13;
	public static final int TYPE_DATA_LIST_URL = 15;
	
	public static String buildRedirectURIPlay(int contextId){
		return SCHEMA + "://" + "play" + "/?" + "bookId" + "=" + contextId;
	}
}
