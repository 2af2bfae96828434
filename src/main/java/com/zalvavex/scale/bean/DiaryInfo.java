/*
 * Holds one diary entry of a weight measurement as plain text: the measured weight and its
 * difference, bmi, fate, tzl, ytb and jcdx figures, date and time, note content, mood image, yw,
 * tw, target, step, consume, height and url. It also holds a text color and a background color
 * string for each of fate, tzl, ytb and jcdx. Every value is a String reached only through its
 * getter and setter, with no parsing, checks or derived values. Each field therefore stays null
 * until set, and callers convert numbers themselves.
 */
package com.zalvavex.scale.bean;

/**
 * A mutable bean with the default no-argument constructor; setters can be called in any order and
 * any number of times, and the last value set is the one returned.
 */
public class DiaryInfo {
	private String weight;// 实测体重
	/**
	 * Kept as text; nothing in this class computes it from weight, so the caller supplies an
	 * already formatted difference.
	 */
	private String diffWeight;// 差值
	private String bmi;
	private String fate;
	private String tzl;
	private String ytb;
	private String jcdx;
	private String date;
	/**
	 * Stored apart from date, so a full timestamp needs both fields read together.
	 */
	private String time;// 测量体重精确到， 小时：分钟：秒
	private String content;// 内容
	private String moodimage;// 心情图片
	private String yw;// 腰围
	private String tw;// 腿围
	private String target;// 体重目标值
	private String step;// 运动参数
	private String consume;// 日常消耗热量
	/**
	 * The color fields are only carried here; nothing in this class links a color to its figure,
	 * so the caller sets each text color and background pair itself.
	 */
	private String fateColor;// 皮下脂肪字体颜色
	private String tzlColor;// 体质量字体颜色
	private String ytbColor;
	private String jcdxColor;// 基础代谢数 的颜色
	private String fateColorbg;// 皮下脂肪背景颜色
	private String tzlColorbg;// 体质量背景颜色
	private String ytbColorbg;
	private String jcdxColorbg;// 基础代谢数 的背景颜色

	/**
	 * Reads url, which is declared further down; Java lets a method use an instance field declared
	 * later in the class.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Declared between methods, but it is still an ordinary instance field that starts as null
	 * like the others.
	 */
	private String url;

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	private String height;// 身高

	public String getYw() {
		return yw;
	}

	public void setYw(String yw) {
		this.yw = yw;
	}

	public String getTw() {
		return tw;
	}

	public void setTw(String tw) {
		this.tw = tw;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDiffWeight() {
		return diffWeight;
	}

	public void setDiffWeight(String diffWeight) {
		this.diffWeight = diffWeight;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getFate() {
		return fate;
	}

	public void setFate(String fate) {
		this.fate = fate;
	}

	public String getTzl() {
		return tzl;
	}

	public void setTzl(String tzl) {
		this.tzl = tzl;
	}

	public String getYtb() {
		return ytb;
	}

	public void setYtb(String ytb) {
		this.ytb = ytb;
	}

	public String getJcdx() {
		return jcdx;
	}

	public void setJcdx(String jcdx) {
		this.jcdx = jcdx;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMoodimage() {
		return moodimage;
	}

	public void setMoodimage(String moodimage) {
		this.moodimage = moodimage;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getConsume() {
		return consume;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public String getFateColor() {
		return fateColor;
	}

	public void setFateColor(String fateColor) {
		this.fateColor = fateColor;
	}

	public String getTzlColor() {
		return tzlColor;
	}

	public void setTzlColor(String tzlColor) {
		this.tzlColor = tzlColor;
	}

	public String getYtbColor() {
		return ytbColor;
	}

	public void setYtbColor(String ytbColor) {
		this.ytbColor = ytbColor;
	}

	public String getJcdxColor() {
		return jcdxColor;
	}

	public void setJcdxColor(String jcdxColor) {
		this.jcdxColor = jcdxColor;
	}

	public String getFateColorbg() {
		return fateColorbg;
	}

	public void setFateColorbg(String fateColorbg) {
		this.fateColorbg = fateColorbg;
	}

	public String getTzlColorbg() {
		return tzlColorbg;
	}

	public void setTzlColorbg(String tzlColorbg) {
		this.tzlColorbg = tzlColorbg;
	}

	public String getYtbColorbg() {
		return ytbColorbg;
	}

	public void setYtbColorbg(String ytbColorbg) {
		this.ytbColorbg = ytbColorbg;
	}

	public String getJcdxColorbg() {
		return jcdxColorbg;
	}

	public void setJcdxColorbg(String jcdxColorbg) {
		this.jcdxColorbg = jcdxColorbg;
	}

}
