/*
 * Serializable record of one class entry: its name, place, period and week text, links to
 * neighbouring entries, a note flag and an RGB colour, with toString flattening part of it into
 * one string.
 */
package zqc.zju.widget;

import java.io.Serializable;

public class MyClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static int TIME_ALL = 3, TIME_SINGLE = 4, TIME_DOUBLE = 5;

	public final static int CLICKED = 2, LONGPRESS = 1;

	public final static int TYPE_LITTLECLASS = 2, TYPE_BIGCLASS = 1;


	/**
	 * Stays -1 until setId is called, so -1 marks an entry with no id assigned.
	 */
	private int id = -1;
	private int index; // 表示第index节课
	

	private int nextClass; // 表示属于相邻的哪一节课
	private int nextWeek; // 表示与自己上的是同一课的相邻的那个星期
	private boolean haveNote;

	private String name;
	private String place;
	private String whichClass;
	private String whichWeek;
	private int classNum;
	private int msgType;
	/**
	 * Colour components, written out by toString in r, g, b order.
	 */
	private int r, g, b;

    /**
     * Static accessor for the serial version, always 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getNextClass() {
        return nextClass;
    }

    public void setNextClass(int nextClass) {
        this.nextClass = nextClass;
    }

    public int getNextWeek() {
        return nextWeek;
    }

    public void setNextWeek(int nextWeek) {
        this.nextWeek = nextWeek;
    }

    public boolean isHaveNote() {
        return haveNote;
    }

    public void setHaveNote(boolean haveNote) {
        this.haveNote = haveNote;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getWhichClass() {
        return whichClass;
    }

    public void setWhichClass(String whichClass) {
        this.whichClass = whichClass;
    }

    public String getWhichWeek() {
        return whichWeek;
    }

    public void setWhichWeek(String whichWeek) {
        this.whichWeek = whichWeek;
    }

    public int getClassNum() {
        return classNum;
    }

    public void setClassNum(int classNum) {
        this.classNum = classNum;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getG() {
        return g;
    }

    public void setG(int g) {
        this.g = g;
    }

    public int getB() {
        return b;
    }

    public void setB(int b) {
        this.b = b;
    }


    /**
     * Joins index, name, place, whichClass, whichWeek, r, g and b with the literal text "div"
     * between them, leaving out id, nextClass, nextWeek, haveNote, classNum and msgType. Example:
     * index 3, name "Math", place "A101", whichClass "3-4", whichWeek "1-16" and colour 10/20/30
     * give "3divMathdivA101div3-4div1-16div10div20div30". A null string field is written as
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(index).append("div").append(name).append("div").append(place).append("div").append(whichClass)
                .append("div").append(whichWeek)
                .append("div").append(r).append("div").append(g).append("div").append(b);
        return s.toString();
    }

}
