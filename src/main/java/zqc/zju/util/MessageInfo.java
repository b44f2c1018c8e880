/*
 * Holds one conversation-list entry parsed from a JSON object, plus image, comment and flag fields
 * that are reached only through plain getters and setters. The static setMessageInfoAll reads the
 * entry's top-level fields, its last_message object and its to_user_info map. It compares each uid
 * with AppData.glob.getUid() to tell the current user apart from the other members. From that it
 * picks the icon shown for the entry, then derives a display-name string and a member uid list,
 * which both need member_num and the last message's sender and recipients to be stored first. A
 * parsing failure is printed, and the partly filled object is still returned.
 */
package zqc.zju.util;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageInfo implements Serializable {
    /**
     * Sender uid of the last message; the member builders compare it with the current user's uid
     * to decide whose names and uids they list.
     */
    private String last_from_uid;

    private String last_from_name;

    private String last_from_img;

    private String last_content;
    
    /**
     * Recipient uids of the last message, in to_uid array order; the member builders index this
     * list by position.
     */
    private ArrayList<String> m_to_uid;
    
    /**
     * Recipient names aligned by index with m_to_uid; null when the last message had no
     * recipients.
     */
    private ArrayList<String> m_to_name;
    
    /**
     * Derived list of the other participants' uids, filled from mgetMemberUid during parsing.
     */
    private ArrayList<String> mem_uid;
    
    /**
     * Derived display text that joins participant names with 、, filled from mgetMemberName.
     */
    private String mem_name;
    
    private String MessageType;
    
	private String time;
	
	private String list_id;
	
	/**
	 * Kept as the raw string; both member builders run Integer.parseInt on it and loop member_num
	 * minus one times, so it must be numeric.
	 */
	private String member_num;
	
	private String message_num;
	
	private String userId;

	private String userName;
	
	private String userIcon;
	
	private String news;
	
	/**
	 * Set to the current user's avatar when parsing finds them as the last sender or as a
	 * recipient; otherwise it stays null.
	 */
	private String myIcon;
	
	private String from_uid;

	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stores the entry's top-level from_uid, which is kept apart from last_from_uid, the value the
	 * member builders compare.
	 */
	private void setFromUid(String from_uid2) {
		
		from_uid=from_uid2;
	}

	private String getFromUid() {
		
		return from_uid;
	}

	public void setNew(String new1) {
		
		news=new1;
		
	}
	
    public String getNew() {
		return news;
	}

	public void setMessageType(String messageType) {
		
                    MessageType=messageType;
	}
	
	private String getMessageType() {
		
		return MessageType;
	}

	private void setLastMsToUid(ArrayList<String> m_to_uid1) {

		m_to_uid=m_to_uid1;
		
}

    public ArrayList<String> getLastMsToUid() {
	        
        return m_to_uid;
     
}
    
    
    private void setLastMsToName(ArrayList<String> m_to_name2) {

		m_to_name = m_to_name2;
		
}

    private ArrayList<String> getLastMsToName() {
	        
        return m_to_name;
     
}
    
    
    private void setLastMsFromUid(String last_from_uid1) {

		last_from_uid=last_from_uid1;
		
}
    
    private String getLastMsFromUid() {
        
        return last_from_uid;
     
}
    
    private void setLastMsFromName(String last_from_name1) {

		last_from_name=last_from_name1;
		
}
    
    private String getLastMsFromName() {
    
        return last_from_name;
     
}
    
    private void setLastMsFromImage(String last_from_img1) {

        last_from_img=last_from_img1;
        
}
    
    public String getLastMsFromImage() {
        
        return last_from_img;
     
}
    
    private void setLastMs(String last_content1) {

        last_content=last_content1;
        
}
    
    public String getLastMs() {
        
        return last_content;
     
}
    
    public void setImages(String str) {
        strimages = str;
    }

    public String getimges() {
        return strimages;
    }

    /**
     * Reads the IFSUM flag, which starts false and changes only through SetIFSHOW.
     */
    public boolean getIFshow() {
        return IFSUM;
    }

    public void SetIFSHOW(boolean bol) {
        IFSUM = bol;
    }

    private String strimages;

    private boolean IFZAN;

    private String img;

    private String orignImg;

    private String orignImgSmall;

    private String orignImgMiddle;

    private String imgSmall;

    private String imgMiddle;

    private String commentName;

    private String transpond_id;

    private String favorite;

    private Boolean haveImage = false;

    private boolean IFSUM = false;

    private boolean IFWEIBO = true;

    private ArrayList<String> array = new ArrayList<String>();
	    
	    
	    /**
	     * Changed only through setType; parsing stores the JSON type field in MessageType instead.
	     */
	    private String type;
	    
    public String getCommentName() {
        return commentName;
    }

    public void setCommentName(String commentName) {
        this.commentName = commentName;
    }

    public String getTranspond_id() {
        return transpond_id;
    }

    public void setTranspond_id(String transpond_id) {
        this.transpond_id = transpond_id;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public String getImgMiddle() {
        return imgMiddle;
    }

    public void setImgMiddle(String imgMiddle) {
        this.imgMiddle = imgMiddle;
    }

    public String getOrignImgSmall() {
        return orignImgSmall;
    }

    public void setOrignImgSmall(String orignImgSmall) {
        this.orignImgSmall = orignImgSmall;
    }

    public String getOrignImgMiddle() {
        return orignImgMiddle;
    }

    public void setOrignImgMiddle(String orignImgMiddle) {
        this.orignImgMiddle = orignImgMiddle;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOrignImg() {
        return orignImg;
    }

    public void setOrignImg(String orignImg) {
        this.orignImg = orignImg;
    }

    public String getListId()

    {

        return this.list_id;

    }

    public void setListId(String list_id)

    {

        this.list_id = list_id;

    }
    public void setMemberNum(String member_num)

    {

        this.member_num = member_num;

    }
 
    public void setMessageNum(String message_num)

    {

        this.message_num = message_num;

    }
 
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
    private void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
    private void setMyIcon(String myIcon) {
        this.myIcon =myIcon;
    }
    
    public String getMyIcon() {
        return myIcon;
    }
  
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    
    public void setMemberName(String mem_name) {
        this.mem_name = mem_name;
    }

    public String getMemberName() {
        return mem_name;
    }
    
    public void setMemberUid(ArrayList<String> mem_uid) {
        this.mem_uid = mem_uid;
    }

    public ArrayList<String> getMemberUid() {
        return mem_uid;
    }
	    public MessageInfo() {

        }

        

    
    /**
     * Every key read with getString, getJSONObject or getJSONArray must be present. The first
     * missing or mistyped key throws, the trace is printed, and the fields after it stay unset in
     * the returned object.
     */
    public static MessageInfo setMessageInfoAll(JSONObject item) {

            MessageInfo infos = new MessageInfo();

            try {

                    // Collects the avatars of participants other than the current user, with the
                    // last sender first; its first element becomes the entry's icon.
                    ArrayList<String> Member_icon = new ArrayList<String>();
            
                    infos.setTime(item.getString("list_ctime"));

                    infos.setListId(item.getString("list_id"));
                    
                   
                    infos.setMemberNum(item.getString("member_num"));
                    
                    infos.setMessageNum(item.getString("message_num"));
			        
			        infos.setNew(item.getString("new"));
			        
                    infos.setFromUid(item.getString("from_uid"));
                    
                    infos.setMessageType(item.getString("type"));
                    
                    JSONObject last_ms=item.getJSONObject("last_message");
                    
                    infos.setLastMsFromUid(last_ms.getString("from_uid"));

                   
                    JSONObject from_user_info=last_ms.getJSONObject("user_info");
                    
                    infos.setLastMsFromName(from_user_info.getString("uname"));
                    
                    infos.setLastMsFromImage(from_user_info.getString("avatar_small"));
                	
                    /*
                     * 判断是否为自己发的消息
                     * 
                     * */
                    if (!last_ms.getString("from_uid").trim().equals(AppData.glob.getUid())) {
                	
                    // Reached when someone else sent the last message, so their avatar goes first
                    // into the icon list; if user_info's own uid still matches the current user,
                    // the same avatar also becomes myIcon.
                    Member_icon.add(from_user_info.getString("avatar_small"));
                    
                    if (from_user_info.getString("uid").trim().equals(AppData.glob.getUid())) {
                        
                    
                    infos.setMyIcon(from_user_info.getString("avatar_small"));
                    
                }
			
                }else{
                
                	// The current user sent the last message, so the sender avatar is their own
                	// icon and nothing is added to the icon list.
                	infos.setMyIcon(from_user_info.getString("avatar_small"));
			
                }
			
                    infos.setLastMs(last_ms.getString("content"));
                    
                    JSONArray to_user=last_ms.getJSONArray("to_uid");
                    
                    	ArrayList<String> uid_toar=new ArrayList<String>();
                    
	                    for (int m = 0; m < to_user.length(); m++) {
	
	                	String m_touser = to_user.getString(m);
	                	
		                	uid_toar.add(m_touser);
	                	
	                	
	                }
	                    
                    infos.setLastMsToUid(uid_toar);

                    
                    ArrayList<String> name_toar=new ArrayList<String>();
                    
                    // With no recipients the name list becomes null rather than empty, and
                    // mgetMemberName tests for that null.
                    if (to_user.length()>0) {
					
					

                    JSONObject to_user_info=item.getJSONObject("to_user_info");
                    
                	

                    // The loop count is the number of keys in to_user_info, but each lookup uses
                    // the uid at the same position in uid_toar. The map is therefore expected to
                    // hold one entry per to_uid element; a missing uid key throws and ends parsing
                    // in the catch below.
                    for (int n = 0; n < to_user_info.length(); n++) {
                	
                	String str_to_name= to_user_info.getJSONObject(uid_toar.get(n))
						.getString("uname");
                          	
  	                	
                          	name_toar.add(str_to_name);
                          	
  	                	
                          	
                        // Recipients other than the current user add their avatar after the
                        // sender's.
                        if (!to_user_info.getJSONObject(uid_toar.get(n))
    						.getString("uid").trim().equals(AppData.glob.getUid())) {//获取的时候显示好友头像
                    	
                        	Member_icon.add(to_user_info.getJSONObject(uid_toar.get(n))
    						.getString("avatar_small"));
                        }else
                        {
                        	infos.setMyIcon(from_user_info.getString("avatar_small"));
                        }
                    
				}
				}else
				{
					name_toar = null;
				}
                    
  
                    infos.setLastMsToName(name_toar);
                    
                    
                    if (Member_icon!=null) {
    					
                    	
    					// Both branches choose element 0. That is the sender's avatar when someone
    					// else sent the last message, or else the first recipient who isn't the
    					// current user; with nothing collected, userIcon stays null.
    					if (Member_icon.size()==1) {
                        	
                        	infos.setUserIcon(Member_icon.get(0));
                        	
  						}else if (Member_icon.size()>1) {
                        	
                        	infos.setUserIcon(Member_icon.get(0));
                        	
  						}
                    	
                    	
					}
                    
                    
                    // Must run after all the setters above, because both builders read member_num,
                    // last_from_uid and the recipient lists. A non-numeric member_num throws from
                    // parseInt, which sits outside the builders' own try blocks, and is caught by
                    // this method's catch.
                    infos.setMemberName(infos.mgetMemberName());
                  
                    infos.setMemberUid(infos.mgetMemberUid());

                    
            } catch (Exception e) {

                    e.printStackTrace();

            }

            return infos;

    }

    /**
     * Joins participant names, skipping the current user, with 、 and drops the trailing separator.
     * Example: member_num 3, and another user X sends to uids [me, b] with names [Me, B]. The text
     * starts as "X、", index 0 is skipped as the current user, index 1 adds "B、", and the result is
     * "X、B".
     */
    private String mgetMemberName() {
    
    	String member_str ="";
    	
    	int m_mem_num=Integer.parseInt(member_num);
    
    	
    	
    	try {
  
    		// When the current user sent the last message, the first member_num minus one
    		// recipient names are listed without checking their uids.
    		if (getLastMsFromUid().trim().equals(AppData.glob.getUid())) {

    			for (int i = 0; i < m_mem_num-1; i++) {
    				
    				if (getLastMsToName()!=null && getLastMsToName().size()!=0) {
    					
    				
        				
        				member_str+=getLastMsToName().get(i)+"、";
        				
	                }
			}
    		
    	
			
	
    		}else{
    			
        	
				member_str +=getLastMsFromName() +"、";

        		// An exception in this loop is caught, and whatever was appended so far is kept.
        		// With member_num 2 or more and no recipients, get(0) throws at once, so only the
        		// sender's name remains.
        		for (int i = 0; i < m_mem_num-1; i++) {

            		if (!getLastMsToUid().get(i).trim().equals(AppData.glob.getUid())) {
            			if (getLastMsToName().size()!=0) {
                			
        				member_str +=getLastMsToName().get(i) +"、";
                			
                		}
                		
    				}
    				
				}
    		
    		}
    	} catch (Exception e) {
	
    			e.printStackTrace();
    		}

    	String names="";
    	
    	// The last character is removed only when something was appended; otherwise the result is
    	// an empty string.
    	if (member_str.length()!=0) 
    	{	
    		names=member_str.substring(0, member_str.length()-1);
		}
    
    	return names;
    
    }


    /**
     * Makes the same selection as mgetMemberName but collects uids. The sender comes first when
     * they aren't the current user, followed by recipient uids that aren't the current user; when
     * the current user sent the message, the first member_num minus one recipient uids are listed.
     * An exception partway through keeps the uids already added.
     */
    private ArrayList<String> mgetMemberUid() {
        
    	ArrayList<String> member_str =new ArrayList<String>();
    	
    	int m_mem_num=Integer.parseInt(member_num);
    
    	
    	try {

    	
    		
    		if (getLastMsFromUid().trim().equals(AppData.glob.getUid())) {
    			
    			for (int i = 0; i < m_mem_num-1; i++) {

	                	if (getLastMsToUid().size()!=0) {
							
					
	                		member_str.add(getLastMsToUid().get(i));

	                	
	                }
			}
	
    		}else{
    			
            member_str.add(getLastMsFromUid());

    		for (int i = 0; i < m_mem_num-1; i++) {

            	if (!getLastMsToUid().get(i).trim().equals(AppData.glob.getUid())) {
            		if (getLastMsToUid().size()!=0) {
                		member_str.add(getLastMsToUid().get(i));
            		}
				}

			}
    		}
    	} catch (Exception e) {
    			e.printStackTrace();
    	}

   
    	return member_str;
    }


    /**
     * Debug text with the list id, the derived member names, the last message content and the
     * sender avatar.
     */
    @Override
    public String toString() {

            return "list id: " + getListId()+"\nfrom name: " + getMemberName()+"\ncontent:"+getLastMs()+"\nimage: "+getLastMsFromImage();

    }

}
