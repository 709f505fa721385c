/*
 * Lays out one report page as a Content. Callers call init with paper, user info, ECG scaling,
 * speed and gain, add elements to the header, body or footer lists, and then call prepareRender.
 * prepareRender clears the rendered list, builds the header text and runs the hooks. It then
 * copies background, body, header and footer into the rendered list in that order. The grid,
 * corner-mark and timeline hooks are empty here, and a subclass can override them.
 */
package com.valbedor.paper.layout;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.valbedor.paper.Content;
import com.valbedor.paper.EcgBitValue;
import com.valbedor.paper.Element;
import com.valbedor.paper.ElementFactory;
import com.valbedor.paper.Paper;
import com.valbedor.paper.UserInfo;

import java.util.LinkedList;

public class BasePaperLayout extends Content implements PaperLayout {

	
	Paper paper = Paper.PAPER_TYPE.A4.getType();
	float speed = 25;
	float gain = 10;
	UserInfo ui = null;
	/**
	 * Only top is read, as the header's top margin in mm.
	 */
	Rect boundSpace = new Rect(5, 5, 5, 5);
	int textSize = 3;
	int leftSpace = 15;//最左边的空间
	int rightSpace = 5;//最右边的空间
	int tagWidth = 7;//标签宽度
	int standWidth = 5;//纸入标准电压宽度
	EcgBitValue ecgBitValue;
	LinkedList<Element> background = new LinkedList<Element>();
	LinkedList<Element> header = new LinkedList<Element>();
	LinkedList<Element> footer = new LinkedList<Element>();
	LinkedList<Element> body = new LinkedList<Element>();
	/**
	 * Each ECG row runs left to right as a tag, then the standard-voltage mark, then the wave. On
	 * A4 landscape the tag starts at 15, the mark at 22, and the wave spans 27 to 292, so
	 * getEcgWidth is 265.
	 */
	public int getEcgWidth(){
		return getEcgLeadWaveRight() - getEcgLeadWaveLeft();
	}
	
	public int getEcgLeadTagLeft() {
		return leftSpace;
	}
	
	public int getEcgLeadStandLeft() {
		return leftSpace + tagWidth;
	}
	
	public int getEcgLeadWaveLeft() {
		return getEcgLeadStandLeft() + standWidth;
	}
	
	public int getEcgLeadWaveRight() {
		return paper.getWidthMM() - rightSpace;
	}
	
	public void init(Paper paper, UserInfo ui, EcgBitValue ecgBitValue, float speed, float gain){
		this.paper = paper;
		this.ui = ui;
		this.speed = speed;
		this.gain = gain;
		this.ecgBitValue = ecgBitValue;
	}

	public void addElementInHeaderFirst(Element e) {
		header.addFirst(e);
	}

	public void addElementInHeaderLast(Element e) {
		header.addLast(e);
	}

	public void addElementInFoot(Element e) {
		footer.add(e);
	}

	public void addElementInBody(Element e) {
		body.add(e);
	}
	
	/**
	 * The rendered list is rebuilt from the four source lists on each call. fillUserInfo appends
	 * to header every time, so a second call adds the user text again. Header and footer are
	 * copied last, so a renderer walking the list in order meets them after the body.
	 */
	public void prepareRender() {
		clear();
		fillUserInfo(header);
		fillBackgroundGrid(background);
		mark4angle(background);
		timeline(footer);
		background();
		body();
		pageHeader();
		pageFooter();
	}
	
	protected void fillBackgroundGrid(LinkedList<Element> bk){
		//实现记时的粉红色网格
	}
	
	protected void mark4angle(LinkedList<Element> bk){
		//实现四角的标志辅助线
	}
	
	protected void timeline(LinkedList<Element> ft){
		//实现每列的时间线，放置到footer
	}
	
	/**
	 * Adds nothing when ui is null. With top 5 and textSize 3, ID, name, sex, age and HR sit at y
	 * 8, at x 0, 50, 80, 110 and 140. Time and the gain/speed text sit 4 mm lower, at y 12, at the
	 * left edge and at width minus 5.
	 */
	private void fillUserInfo(LinkedList<Element> header){
		if (ui == null) {
			return;
		}
		int left = 0;
		int right = (paper.getWidthMM() - 5);
		int top = boundSpace.top;
		
		
		header.add(ElementFactory.makeTextElement(ui.time, (float)textSize, Color.BLACK, left, top + textSize + 4,
				Align.LEFT));	
		// gain and speed are floats, so the defaults read "10.0mm/mV   25.0mm/s".
		header.add(ElementFactory.makeTextElement(gain + "mm/mV   " + speed + "mm/s", (float)textSize, Color.BLACK, right, top
				+ textSize + 4, Align.RIGHT));
		
		top = boundSpace.top + 0;
		String name = "ID:" + ui.id;
		header.add(ElementFactory.makeTextElement(name, textSize, Color.BLACK, left, top + textSize,
				Align.LEFT));
		String nameStr = "姓名：" + ui.name;
		header.add(ElementFactory.makeTextElement(nameStr, textSize, Color.BLACK, left + 50, top + textSize,
				Align.LEFT));
		String sex = "性别：" + ui.sex;
		header.add(ElementFactory.makeTextElement(sex, textSize, Color.BLACK, left + 80, top + textSize,
				Align.LEFT));
		String age = "年龄：" + ui.age;
		header.add(ElementFactory.makeTextElement(age, textSize, Color.BLACK, left + 110, top + textSize,
				Align.LEFT));
		String hr = "HR:" + ui.hr;
		header.add(ElementFactory.makeTextElement(hr, textSize, Color.BLACK, left + 140, top + textSize,
				Align.LEFT));
		
		
	}

	@Override
	public EcgBitValue getEcgBitValue() {
		return ecgBitValue;
	}
	
	@Override
	public Paper getPaper() {
		return paper;
	}

	@Override
	public float getGain() {
		return gain;
	}

	@Override
	public float getSpeed() {
		return speed;
	}
	
	@Override
	public void body() {
		for (Element e : body) {
			add(e);
		}
	}

	@Override
	public void pageHeader() {
		for (Element e : header) {
			add(e);
		}
	}

	@Override
	public void pageFooter() {
		for(Element e: footer){
			add(e);
		}
	}

	@Override
	public void background() {
	    for(Element e: background){
	    	add(e);
	    }
	}
	
}
