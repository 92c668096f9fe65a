/*
 * Serializable record that pairs a numeric identifier with a text message.
 */
package tw.com.quametia.irthermometer.model;

import java.io.Serializable;

public class DbLog implements Serializable {
	private static final long serialVersionUID = -2737065103251426619L;
	public Number _id;
	public String message;
}
