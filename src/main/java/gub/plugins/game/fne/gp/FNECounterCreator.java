/*
 * Draws square game counters for fleets and for ships in normal, crippled and destroyed states as
 * BufferedImages, and each save method writes the matching image under the given name. Every
 * create method works in the same order: a new image of the given size, its background filled,
 * then text and marks drawn with fonts and offsets scaled from that size. Ship counters share a
 * three-row layout: the ship name on the top row, a symbol or state mark in the middle, and the
 * parameters on the bottom row.
 */
package gub.plugins.game.fne.gp;

import gub.gp.CounterCreator;
import gub.plugins.game.fne.ShipInfoTable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class FNECounterCreator extends CounterCreator {

	public BufferedImage createFleetCounter(int size, Color text, Color back, String fleetName){
		BufferedImage img = createImage(size);
		Graphics2D gb = (Graphics2D) img.getGraphics();
		fillBack(gb, size, back);
		renderFleetText(gb, size, text, fleetName);
		return img;
	}
	
	public void saveFleetCounter(String name, int size, Color text, Color back, String fleetName){
		save(name, createFleetCounter(size, text, back, fleetName));
	}
	
	public void saveShipCounter(String name, int size, Color text, Color back,
			String ship, String symbol, String paramsString){
		// createShipCounter takes the background before the text colour, unlike the other create
		// methods, so the colours are passed in that order here.
		save(name, createShipCounter(size, back, text, ship, symbol, paramsString));
	}
	
	public BufferedImage createShipCounter(int size, Color back, Color text,
			String ship, String symbol, String paramsString){
		BufferedImage img = createImage(size);
		Graphics2D gb = (Graphics2D) img.getGraphics();
		fillBack(gb, size, back);
		// Text starts 5% in from the left; for size 45 that is x = 2, with rows at y = 7, 22 and
		// 37.
		int x = (int)(0.05 * size), y = size /6;
		renderLeftText(gb, getNormalShipFont(size), size, text, x, y, ship);
	    y = size /2;
		 renderLeftText(gb, getSymbolShipFont(size), size, text, x, y, symbol);
		 y = 5 * size / 6;
		 renderLeftText(gb, getNormalShipFont(size), size, text, x, y, paramsString);
		 return img;
	}  
	
	public void saveCrippledCounter(String name, int size, Color text,
			Color back, String shipName, String symbolName, String params){
		save(name, createCrippledCounter(size, text, back, shipName, symbolName, params));
	}

	
	public BufferedImage createCrippledCounter(int size, Color text,
			Color back, String shipName, String symbolName, String params){
		BufferedImage counter = createImage(size);
		Graphics2D gb = (Graphics2D) counter.getGraphics();
		fillBack(gb, size, back);
		int x = (int)(0.05 * size), y = size / 6;
		renderLeftText(gb, getNormalShipFont(size), size, text, x, y, shipName);
    	renderCrippledBar(gb, getSymbolShipFont(size), size, text, symbolName);
		 y = (5 * size) / 6;
		 renderLeftText(gb, getNormalShipFont(size), size, text, x, y, params);
		 return counter;
	}  
	
	public void saveDestroyedCounter(String fileName, int size, Color text, Color back,
			String shipName, String params) {
		save(fileName, createDestroyedCounter(size, text, back, shipName, params));
	}
	
	public BufferedImage createDestroyedCounter(int size, Color text, Color back,
			String shipName, String params){
		BufferedImage destroyed = createImage(size);
		Graphics2D gb = (Graphics2D) destroyed.getGraphics();
		fillBack(gb, size, back);
		int x = (int) (0.05 * size), y = size / 6;
		renderLeftText(gb, getNormalShipFont(size), size, text, x, y, shipName);
		renderDestroyedX(gb, text, size);
		y = (5*size / 6);
		renderLeftText(gb, getNormalShipFont(size), size, text, x, y, params);
		return destroyed;
	}
	
	protected Font getNormalShipFont(int size){
		 Font font = new Font("Arial Narrow", Font.PLAIN, 12);
		 // Font size scales with the counter: 45 / 3.675 gives about 12.2 points.
		 font = font.deriveFont((float)(size / 3.675));
	     return font;
		
	}
	
	protected Font getSymbolShipFont(int size){
		 Font font = new Font("Arial Narrow", Font.PLAIN, 12);
		 // Same face and size as getNormalShipFont.
		 font = font.deriveFont((float)(size / 3.675));
	     return font;
	}
	
	protected void renderFleetText(Graphics2D gb, int size, Color color, String text){
		// Fleet text is one sixth of the counter size by integer division, so 7 points at size 45.
		int textSize = size/ 6;
		Font font = new Font("Arial", Font.PLAIN, textSize);
		this.renderCounterCenteredText(gb, font, size, color, text, 3);
	}
	
	protected void renderCrippledBar(Graphics2D gb, Font font, int size, Color text, String params){
		gb.setFont(font);
		gb.setColor(text);
		getFudgeFactor(font, size);
		// The font is set on the graphics first, so this width is measured in the font the symbol
		// is drawn with.
		int textWidth = gb.getFontMetrics().stringWidth(params);
	     float fontSize = .2F;
		// draw the bar left of the text
		int boxHeight = (int) (size * fontSize);
        // The bar is 20% of the size tall and centred on the middle row; at size 45 it is 9 pixels
        // high from y = 17, and this left piece is 2 pixels wide.
        gb.fillRect(0, (int)(size /2 - (size * fontSize)/2), (int)(size * .05), boxHeight);
		// The text sits between the two bar pieces; the right piece starts at the measured text
		// width past the left piece, and its width is 95% of the size minus that width, so it
		// reaches near the right edge.
		renderLeftText(gb, font, size, text, (int) (size*.05), size /2 , params);
		// and the rest of the bar right of the text
		gb.fillRect((int)(size*.05) + textWidth, (int)(size /2 - (size * fontSize)/2), (int)(size*.95) - textWidth, boxHeight);
	}
	
	protected void renderDestroyedX(Graphics2D gb, Color text, int size){
		float left = .05f;
		float top = .33333333f;
		float lineThickness = .2f;
		gb.setColor(text);
		// Stroke width is 20% of the size, and the two diagonals run from 5% to 95% across and
		// from one third to two thirds down, so at size 45 they join (2,14) and (42,30) in a
		// 9-pixel X.
		gb.setStroke(new BasicStroke(size * lineThickness));
		gb.drawLine((int)(size * left), (int)(size * top), (int)(size * (1 - left)), (int)(size * (1-top)));
		gb.drawLine((int)(size * (1 - left)), (int)(size * top), (int)(size * left), (int)(size * (1-top)));
	}
	
	public static void main(String[] args){
		new FNECounterCreator();
		try {
			// Any failure loading the chart is ignored, and counters are then created at size 45
			// regardless.
			ShipInfoTable.loadMasterShipChart("sit.chart", "d:/sfuol/res/data/fne", false);
		} catch (Exception e) {}
		ShipInfoTable.createCounters("C:/temp/counters", 45);
	}
	
	
}
