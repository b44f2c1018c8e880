/*
 * Holds one vote option: id, text, vote count as a string, parent vote id, checked flag and a
 * colour number. VoteOptListAda parses the count as a double and picks the check icon from the
 * flag. It writes the colour during binding, and the next row reads it back to avoid repeating the
 * colour.
 */
package zqc.zju.bean;

public class VoteOptBean {
	private String id;
	private String content;
	private String count;
	private String VoteId;
	private boolean ischecked;
	/**
	 * Starts at 0 until VoteOptListAda binds the row and assigns a number.
	 */
	private int mcolor;

	public int getColor() {
		return mcolor;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns count as text, so callers that need a number parse it themselves.
	 */
	public String getVoteCount() {
		return count;
	}

	public boolean isChecked() {
		return ischecked;
	}

	public void setChecked(boolean isChecked) {
		this.ischecked = isChecked;
	}

	public void setColor(int color) {
		this.mcolor = color;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVoteCount(String count) {
		this.count = count;
	}

	public void setVoteId(String id) {
		this.VoteId = id;
	}

	public String getVoteId() {
		return VoteId;
	}
}
