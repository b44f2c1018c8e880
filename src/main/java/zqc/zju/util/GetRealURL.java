/*
 * Maps an integer request code to the address of a server API call: getRealUrl covers the main
 * site and getRealUrlForMall covers the shop site. Each method first picks a module and action
 * pair in a switch. It then builds one query string from that pair and appends the OAuth token and
 * token secret read from the AppData argument. A few codes then throw that string away and return
 * a fixed address with no credentials, or, for code 83, an address that also carries the user id.
 * The two methods number their codes separately, and neither keeps any state, so every call builds
 * a fresh string.
 */
package zqc.zju.util;

/**
 * Holds only static methods and no fields, so callers use it without creating an instance.
 */
public class GetRealURL {

	/**
	 * Builds the main-site address for type. For example, type 2 selects Statuses and
	 * friends_timeline, giving mod=Statuses&act=friends_timeline followed by &oauth_token= and
	 * &oauth_token_secret= with the two values from app. The app argument must not be null for any
	 * type, including the fixed-address codes, because its token getters are called before those
	 * codes are checked.
	 */
	public static String getRealUrl(AppData app , int type){
		// Both names stay null for every code that has no case below, such as 0, 83 and 368.
		// String concatenation then writes them into the template as the text null, and the
		// override after the switch replaces that template for the special codes.
		String moduleName = null,actName = null;
		// The case labels run from 1 to 216 with gaps at 83 and 97 to 104. Each case ends in
		// break, so the order of the labels does not affect which one matches.
		switch(type){
		// Codes 1 to 7 all use the Statuses module, but from code 8 on the module changes from
		// code to code. Only the case itself decides the module, not the neighbouring numbers.
		case 1:
			moduleName = "Statuses";
			actName = "public_timeline";
			break;
		case 2:
			moduleName = "Statuses";
			actName = "friends_timeline";
			break;
		case 3:
			moduleName = "Statuses";
			actName = "user_timeline";
			break;
		case 4:
			moduleName = "Statuses";
			actName = "mentions";
			break;
		case 5:
			moduleName = "Statuses";
			actName = "comments_timeline";
			break;
		case 6:
			moduleName = "Statuses";
			actName = "comments_by_me";
			break;
		case 7:
			moduleName = "Statuses";
			actName = "comments_receive_me";
			break;
		case 8:
			moduleName = "WeiboStatuses";
			actName = "comments";
			break;
		case 9:
			moduleName = "WeiboStatuses";
			actName = "show";
			break;
		case 10:
			moduleName = "WeiboStatuses";
			actName = "sendWeibo";
			break;
		// Codes 10 and 11 yield the identical address, so a caller cannot tell them apart from the
		// result. Editing one of these cases does not change the other.
		case 11:
			moduleName = "WeiboStatuses";
			actName = "sendWeibo";
			break;
		case 12:
			moduleName = "WeiboStatuses";
			actName = "comment";
			break;
		case 13:
			moduleName = "WeiboStatuses";
			actName = "user_timeline";
			break;
		case 14:
			moduleName = "WeiboStatuses";
			actName = "friends_timeline";
			break;
		case 15:
			moduleName = "WeiboStatuses";
			actName = "repost";
			break;
		case 16:
			moduleName = "WeiboStatuses";
			actName = "add_digg";
			break;
		case 17:
			moduleName = "WeiboStatuses";
			actName = "del_digg";
			break;
		case 18:
			// Code 18 uses the Statuses module although the codes around it use WeiboStatuses.
			moduleName = "Statuses";
			actName = "followers";
			break;
		case 19:
			moduleName = "WeiboStatuses";
			actName = "favorite_create";
			break;
		case 20:
			moduleName = "WeiboStatuses";
			actName = "favorite_destroy";
			break;
		case 21:
			moduleName = "User";
			actName = "show";
			break;
		case 22:
			moduleName = "WeiboStatuses";
			actName = "public_timeline";
			break;
		case 23:
			moduleName = "WeiboStatuses";
			actName = "weibo_search_weibo";
			break;
		case 24:
			moduleName = "WeiboStatuses";
			actName = "weibo_search_user";
			break;
		case 25:
			moduleName = "User";
			actName = "follow_create";
			break;
		case 26:
			moduleName = "User";
			actName = "follow_destroy";
			break;
		case 27:
			moduleName = "WeiboStatuses";
			actName = "favorite_weibo";
			break;
		case 28:
			moduleName = "User";
			actName = "user_following";
			break;
		case 29:
			moduleName = "User";
			actName = "user_followers";
			break;
		case 30:
			moduleName = "WeiboStatuses";
			actName = "squad_timeline";
			break;
		case 31:
			moduleName = "Squad";
			actName = "getSquad";
			break;
		case 32:
			moduleName = "Favorites";
			actName = "destroy";
			break;
		case 33:
			moduleName = "WeiboStatuses";
			actName = "mentions";
			break;
		case 34:
			moduleName = "WeiboStatuses";
			actName = "comments_to_me";
			break;
		case 35:
			moduleName = "Squad";
			actName = "usermanagent";
			break;
		case 36:
			moduleName = "Squad";
			actName = "squad_album";
			break;
		case 37:
			moduleName = "Squad";
			actName = "album_photo";
			break;
		case 38:
			moduleName = "Squad";
			actName = "photo";
			break;
		case 39:
			moduleName = "Squad";
			actName = "pre_photo";
			break;
		case 40:
			moduleName = "Squad";
			actName = "next_photo";
			break;
		case 41:
			moduleName = "Squad";
			actName = "getSchoolAndCollege";
			break;
		case 42:
			moduleName = "Squad";
			actName = "getClassByCollege";
			break;
		case 43:
			moduleName = "WeiboStatuses";
			actName = "sendWeibo1";
			break;
		case 44:
			moduleName = "Squad";
			actName = "dosquad";
			break;
		case 45:
			moduleName = "WeiboStatuses";
			actName = "uploadpic";
			break;
		case 46:
			moduleName = "Squad";
			actName = "doSquadLogo";
			break;
		case 47:
			moduleName = "Squad";
			actName = "create_album";
			break;
		case 48:
			moduleName = "Ningbo";
			actName = "getNingboType";
			break;
		case 49:
			moduleName = "Assn";
			actName = "getAssnBySchool";
			break;
		case 50:
			moduleName = "Assn";
			actName = "getUserByAssn";
			break;
		case 51:
			moduleName = "Assn";
			actName = "getAssn";
			break;
		case 52:
			moduleName = "Assn";
			actName = "assn_album";
			break;
		case 53:
			moduleName = "Assn";
			actName = "album_photo";
			break;
		case 54:
			moduleName = "Assn";
			actName = "photo";
			break;
		case 55:
			moduleName = "Assn";
			actName = "pre_photo";
			break;
		case 56:
			moduleName = "Assn";
			actName = "next_photo";
			break;
		case 57:
			moduleName = "Assn";
			actName = "create_album";
			break;
		case 58:
			moduleName = "Assn";
			actName = "updateAssnName";
			break;
		case 59:
			moduleName = "Assn";
			actName = "updateAssnAffiche";
			break;
		case 60:
			// Code 60 repeats the pair used by code 28, and code 62 repeats the pair used by code
			// 49, so each of these pairs produces the same address.
			moduleName = "User";
			actName = "user_following";
			break;
		case 61:
			moduleName = "WeiboStatuses";
			actName = "assn_timeline";
			break;
		case 62:
			moduleName = "Assn";
			actName = "getAssnBySchool";
			break;
		case 63:
			moduleName = "Ningbo";
			actName = "nextPage";
			break;
		case 64:
			moduleName = "Ningbo";
			actName = "detail";
			break;
		case 65:
			moduleName = "Assn";
			actName = "addUser";
			break;
		case 66:
			moduleName = "Assn";
			actName = "rejectUser";
			break;
		case 67:
			moduleName = "Assn";
			actName = "getAssnMe";
			break;
		case 68:
			moduleName = "Assn";
			actName = "applyUser";
			break;
		case 69:
			moduleName = "Task";
			actName = "lists";
			break;
		case 70:
			moduleName = "Task";
			actName = "myTask";
			break;
		case 71:
			moduleName = "Task";
			actName = "myOrder";
			break;
		case 72:
			moduleName = "Task";
			actName = "detail";
			break;
		case 73:
			moduleName = "Task";
			actName = "commentList";
			break;
		case 74:
			moduleName = "Task";
			actName = "orderTask";
			break;
		case 75:
			moduleName = "Task";
			actName = "send";
			break;
		case 76:
			moduleName = "Assn";
			actName = "doAssnLogo";
			break;
		case 77:
			// Codes 77 to 82 alternate between the ActivityIos and Activity modules, so any change
			// here has to check each code's module on its own.
			moduleName = "ActivityIos";
			actName = "allActivity";
			break;
		case 78:
			moduleName = "Activity";
			actName = "partActivityOverdue";
			break;
		case 79:
			moduleName = "ActivityIos";
			actName = "partActivity";
			break;
		case 80:
			moduleName = "Activity";
			actName = "detail";
			break;
		case 81:
			moduleName = "Activity";
			actName = "memberList";
			break;
		case 82:
			moduleName = "ActivityIos";
			actName = "joinActivity";
			break;
		// Code 83 has no case and reaches default with both names null. It gets its own address,
		// with an extra uid parameter, after the switch.
		case 84:
			moduleName = "CheckIn";
			actName = "checkInStatus";
			break;
		case 85:
			moduleName = "CheckIn";
			actName = "checkIn";
			break;
		case 86:
			moduleName = "User";
			actName = "upload_face";
			break;
		case 87:
			moduleName = "UserIos";
			actName = "doSaveProfile";
			break;
		case 88:
			moduleName = "UserIos";
			actName = "doSaveProfile2";
			break;
		case 89:
			moduleName = "HotListIos";
			actName = "hotList";
			break;
		case 90:
			moduleName = "HotListIos";
			actName = "hotDetail";
			break;
		case 91:
			moduleName = "User";
			actName = "InterestUser";
			break;
		case 92:
			moduleName = "MessageIos";
			actName = "getNotify";
			break;
		case 93:
			moduleName = "MessageIos";
			actName = "getSchoolAffiche";
			break;
		case 94:
			moduleName = "MessageIos";
			actName = "getMyMessage";
			break;
		case 95:
			moduleName = "MessageIos";
			actName = "loadMessage";
			break;
		case 96:
			moduleName = "MessageIos";
			actName = "doPost";
			break;
		// Codes 97 to 104 have no case and match none of the later overrides either, so their
		// returned address carries null as the mod and act values.
		case 105:
			moduleName = "Blog";
			actName = "getMyBlogs";
			break;
		case 106:
			moduleName = "Blog";
			actName = "getBlogInfo2";
			break;
		case 107:
			moduleName = "Blog";
			actName = "blogAdd";
			break;
		case 108:
			moduleName = "User";
			actName = "revisePwd";
			break;
		case 109:
			moduleName = "Certific";
			actName = "mobileInfo";
			break;
		case 110:
			moduleName = "Certific";
			actName = "getYzm";
			break;
		case 111:
			moduleName = "Certific";
			actName = "saveMobile";
			break;
		case 112:
			moduleName = "Certific";
			actName = "getMyInfo";
			break;
		case 113:
			moduleName = "Certific";
			actName = "getSMS";
			break;
		case 114:
			moduleName = "Certific";
			actName = "getInfoUser";
			break;
		case 115:
			moduleName = "Photo";
			actName = "getAlbumList";
			break;
		case 116:
			moduleName = "Photo";
			actName = "getAlbumInfo";
			break;
		case 117:
			moduleName = "Certific";
			actName = "step1";
			break;
		case 118:
			moduleName = "Certific";
			actName = "getAllCity";
			break;
		case 119:
			moduleName = "Certific";
			actName = "getSchool";
			break;
		case 120:
			moduleName = "Certific";
			actName = "getCollege";
			break;
		case 121:
			moduleName = "Certific";
			actName = "getClass";
			break;
		case 122:
			moduleName = "People";
			actName = "conds";
			break;
		case 123:
			moduleName = "UserIos";
			actName = "dotSelArea";
			break;
		case 124:
			moduleName = "InviteSms";
			actName = "doInvite";
			break;
		case 125:
			moduleName = "Certific";
			actName = "creatClass";
			break;
		case 126:
			moduleName = "Certific";
			actName = "step2";
			break;
		case 127:
			moduleName = "Task";
			actName = "addTask";
			break;
		case 128:
			moduleName = "ActivityIos";
			actName = "insertActivity";
			break;
		case 129:
			moduleName = "ActivityIos";
			actName = "upload";
			break;
		case 130:
			moduleName = "MessageIos";
			actName = "getUnreadCount";
			break;
		case 131:
			moduleName = "MessageIos";
			actName = "resetUserCount";
			break;
		case 132:
			moduleName = "Kcb";
			actName = "doAdd_m";
			break;
		case 133:
			moduleName = "Kcb";
			actName = "getKcAll";
			break;
		case 134:
			moduleName = "Kcb";
			actName = "doDelete";
			break;
		case 135:
			moduleName = "Kcb";
			actName = "doEdit";
			break;
		case 136:
			moduleName = "UserIos";
			actName = "saveSignature";
			break;
		case 137:
			moduleName = "ActivityIos";
			actName = "hotActivity";
			break;
		case 138:
			moduleName = "ActivityIos";
			actName = "myActivity";
			break;
		case 139:
			moduleName = "Photo";
			actName = "getNewPhoto";
			break;
		case 140:
			moduleName = "Photo";
			actName = "creatAlbum";
			break;
		case 141:
			moduleName = "Photo";
			actName = "uploadPhoto";
			break;
		case 142:
			moduleName = "Photo";
			actName = "saveEditAlbum";
			break;
		case 143:
			moduleName = "Photo";
			actName = "editAlbum";
			break;
		case 144:
			moduleName = "Photo";
			actName = "delAlbum";
			break;
		case 145:
			moduleName = "MessageIos";
			actName = "getDigg";
			break;
		case 146:
			moduleName = "MessageIos";
			actName = "getArticle";
			break; 
		case 147:
			moduleName = "UserIos";
			actName = "neighbors";
			break;
		case 148:
			moduleName = "UserIos";
			actName = "checkin";
			break;
		case 149:
			moduleName = "Job";
			actName = "getHotJob";
			break;
		case 150:
			moduleName = "Job";
			actName = "jobList";
			break;
		case 151:
			moduleName = "Job";
			actName = "jobData";
			break;
		case 152:
			moduleName = "Job";
			actName = "aplyJob";
			break;
		case 153:
			moduleName = "Job";
			actName = "trade";
			break;
		case 154:
			moduleName = "Job";
			actName = "position_category";
			break;
		case 155:
			moduleName = "Job";
			actName = "get_resume_info";
			break;
		case 156:
			moduleName = "Job";
			actName = "doSaveMyInfo";
			break;
		case 157:
			moduleName = "Job";
			actName = "edit_resume";
			break;
		case 158:
			moduleName = "DiskIos";
			actName = "fileList";
			break;
		case 159:
			moduleName = "ActivityIos";
			actName = "followActivity";
			break;
		case 160:
			moduleName = "DiskIos";
			actName = "upload";
			break;
		case 161:
			moduleName = "DiskIos";
			actName = "delete";
			break;
		case 162:
			moduleName = "DiskIos";
			actName = "down";
			break;
		case 163:
			moduleName = "User";
			actName = "getVisit";
			break;
		case 164:
			moduleName = "User";
			actName = "getVisiter";
			break;
		case 165:
			moduleName = "BigV";
			actName = "bigv_list";
			break;
		case 166:
			moduleName = "Gift";
			actName = "getGifts";
			break;
		case 167:
			moduleName = "Gift";
			actName = "sendGift";
			break;
		case 168:
			moduleName = "Gift";
			actName = "sendList";
			break;
		case 169:
			moduleName = "Gift";
			actName = "receiveList";
			break;
		case 170:
			moduleName = "Ad";
			actName = "getAd";
			break;
		case 171:
			moduleName = "WorldcupIos";
			actName = "worldcup";
			break;
		case 172:
			moduleName = "WorldcupIos";
			actName = "betting";
			break;
		case 173:
			moduleName = "WorldcupIos";
			actName = "worldcupbetting";
			break;
		case 174:
			moduleName = "Summer";
			actName = "getSchool";
			break;
		case 175:
			moduleName = "Summer";
			actName = "getCollege";
			break;
		case 176:
			moduleName = "Summer";
			actName = "getTeams";
			break;
		case 177:
			moduleName = "Summer";
			actName = "getAllBlogs";
			break;
		case 178:
			moduleName = "Summer";
			actName = "getMyBlogs";
			break;
		case 179:
			moduleName = "Summer";
			actName = "getBlogInfo";
			break;
		case 180:
			moduleName = "Summer";
			actName = "searchBlog";
			break;
		case 181:
			moduleName = "Summer";
			actName = "searchAlbum";
			break;
		case 182:
			moduleName = "UserIos";
			actName = "getuserBymobile";
			break;
		case 183:
			moduleName = "User";
			actName = "visit";
			break;
		case 184:
			moduleName = "Topic";
			actName = "hotItem_list";
			break;
		case 185:
			moduleName = "Topic";
			actName = "detail";
			break;
		case 186:
			moduleName = "WeiboStatusesIos";
			actName = "ftopic_timeline";
			break;
		case 187:
			moduleName = "Topic";
			actName = "topicVote";
			break;
		case 188:
			moduleName = "Topic";
			actName = "submitNewTopicApply";
			break;
		case 189:
			moduleName = "Job";
			actName = "getNewsList";
			break;
		case 190:
			moduleName = "WeiboStatusesIos";
			actName = "destroy";
			break;
		case 191:
			moduleName = "UserIos";
			actName = "getUserGroupIcon";
			break;
		case 192:
			moduleName = "UserIos";
			actName = "getExpIcon";
			break;
		case 193:
			moduleName = "Org";
			actName = "getOrgBySchool";
			break;
		case 194:
			moduleName = "Org";
			actName = "getOrg";
			break;
		case 195:
			moduleName = "WeiboStatuses";
			actName = "org_timeline";
			break;
		case 196:
			moduleName = "Org";
			actName = "getUserByOrg";
			break;
		case 197:
			moduleName = "Org";
			actName = "applyUser";
			break;
		case 198:
			moduleName = "Org";
			actName = "creatOrg";
			break;
		case 199:
			moduleName = "Rank";
			actName = "rank";
			break;			
		case 200:
			moduleName = "People";
			actName = "keySearch";
			break;	
		case 201:
			moduleName = "Vote";
			actName = "voteList";
			break;	
		case 202:
			moduleName = "Vote";
			actName = "voteDetail";
			break;	
		case 203:
			moduleName = "Vote";
			actName = "vote";
			break;	
		case 204:
			moduleName = "Vote";
			actName = "addVote";
			break;
		case 205:
			moduleName = "Zhaopin";
			actName = "upload_avatar_img";
			break;
		case 206:
			moduleName = "Zhaopin";
			actName = "doSave";
			break;
		case 207:
			moduleName = "Zhaopin";
			actName = "get_resume_info";
			break;
		case 208:
			moduleName = "SchoolCollege";
			actName = "detail";
			break;
		case 209:
			moduleName = "SchoolCollege";
			actName = "article";
			break;
		case 210:
			moduleName = "SchoolCollege";
			actName = "article_detail";
			break;
		case 211:
			moduleName = "SchoolCollege";
			actName = "commentList";
			break;
		case 212:
			moduleName = "SchoolCollege";
			actName = "comment";
			break;
		case 213:
			moduleName = "SchoolCollege";
			actName = "addPost";
			break;
		case 214:
			moduleName = "WeiboStatuses";
			actName = "activity_timeline";
			break;
		case 215:
			moduleName = "HotListIos";
			actName = "hotComment";
			break;
		case 216:
			moduleName = "HotListIos";
			actName = "hotCommentList";
			break;
		// Leaves both names unset. This branch serves the override codes handled below as well as
		// any code not listed, so a new code needs either a case above or a branch below.
		default:
			break;
		}
		
		// Assembled for every type, even the codes whose address is replaced next. For example,
		// type 21 gives mod=User&act=show followed by the token and secret. The values from
		// AppData are joined by plain concatenation, with no URL encoding here.
		String Url = "http://www.campusnet.example/index.php?app=api&mod="+moduleName+"&act="+actName+"&oauth_token="+app.getOauth_token()+"&oauth_token_secret="+app.getOauth_token_secret();								
		
		// The fixed addresses in this chain end at the action and carry no OAuth token or secret.
		// Their codes (0, 368, 391, 392, 789, 886 to 889, 944, 999) all lie outside the switch's
		// labels, so only this chain gives them an address.
		if(type == 0){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Oauth&act=authorize";
		}else if(type == 886){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=step3";
		}else if(type == 887){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=step2";
		}else if(type == 888){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=getSmsStep1";
		}else if(type == 889){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=getPwdByMobile";
		}else if(type == 999){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=provingYzm";
		}else if(type == 789){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=alterPwdBySMS";
		}else if(type == 368){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=activation1";
		}else if(type == 944){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=activation2";
		}else if(type == 391){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=activation3";
		}else if(type == 392){
			Url = "http://www.campusnet.example/index.php?app=api&mod=Public&act=getAndroidVersion";
		}else if(type == 83){
			moduleName = "User";
			actName = "getUserCredit";
			Url = "http://www.campusnet.example/index.php?app=api&mod="+moduleName+"&act="+actName+"&oauth_token="+app.getOauth_token()+"&oauth_token_secret="+app.getOauth_token_secret()+"&uid="+app.getUid();		
		}
		// Returns the override address when a special code matched, and the switch-built template
		// otherwise. The result is never null, because concatenation always produces a string.
		return Url;
	}

	/**
	 * Builds a shop-site address on the same pattern, but the switch fills the app and act query
	 * values instead of mod and act. Its codes do not share meaning with getRealUrl: code 14 here
	 * selects adApi and def_ad, not a timeline. For example, type 11 gives app=cartApi&act=index
	 * followed by the token pair. appData must be non-null for every type, including 0, since its
	 * getters run before the type 0 check.
	 */
	public static String getRealUrlForMall(AppData appData, int type) {
		// The local app holds a query value and is unrelated to the appData parameter, which
		// supplies the credentials.
		String app = null, act = null;
		// Only codes 10 to 27 have cases, and they are written out of numeric order: 20 comes
		// after 26, and 10 to 13 come after it. There is no default, so any other code leaves app
		// and act null.
		switch(type) {
			case 14:
				app = "adApi";
				act = "def_ad";
				break;
			case 15:
				app = "storeApi";
				act = "hotSaleGoods";
				break;
			case 16:
				app = "storeApi";
				act = "recommendGoods";
				break;
			case 17:
				app = "storeApi";
				act = "recommendStore";
				break;
			case 18:
				app = "gcategoryApi";
				act = "index";
				break;
			case 19:
				app = "memberApi";
				act = "address_list";
				break;
			case 21:
				app = "memberApi";
				act = "profile";
				break;
			case 22:
				app = "memberApi";
				act = "order_count";
				break;
			case 23:
				app = "orderApi";
				act = "index";
				break;
			case 24:
				app = "memberApi";
				act = "buyer_order";
				break;
			case 25:
				app = "memberApi";
				act = "upload_portrait";
				break;
			case 26:
				app = "memberApi";
				act = "edit_profile";
				break;
			// Code 20 is placed between 26 and 10. Because each case ends with break, its position
			// has no effect on matching.
			case 20:
				app = "memberApi";
				act = "add_address";
				break;
			case 10:
				app = "cartApi";
				act = "add";
				break;
			case 11:
				app = "cartApi";
				act = "index";
				break;
			case 12:
				app = "cartApi";
				act = "update";
				break;
			case 13:
				app = "orderApi";
				act = "show_order";
				break;
			// Code 27 is the highest shop code. Codes 1 to 9 and codes above 27 leave the switch
			// with nothing set.
			case 27:
				app = "payApi";
				act = "index";
				break;
		}
		
		// Built for every type, just as in getRealUrl. For codes with no case, both query values
		// appear as the text null unless the type 0 check below replaces the whole address.
		String Url = "http://mall.campusnet.example/api/index.php?app="+app+"&act="+act+"&oauth_token="+appData.getOauth_token()+"&oauth_token_secret="+appData.getOauth_token_secret();								
		
		// Code 0 is the only shop override. It replaces the template just built with a fixed
		// oauthApi address that carries no token or secret.
		if(type == 0){
			Url = "http://mall.campusnet.example/api/index.php?app=oauthApi&act=index";
		}
		
		// Returns either the type 0 address or the template built from the switch. No other code
		// has a separate path.
		return Url;
	}
}
