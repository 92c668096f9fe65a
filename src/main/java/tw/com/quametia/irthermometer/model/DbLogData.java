/*
 * Holds one timestamped reading and returns its value in the unit named by a string.
 */
package tw.com.quametia.irthermometer.model;

public class DbLogData {
	
	private float mValue;
	private int mUnit;
	private long mTime;
	
	public DbLogData(float p_value, int p_unit, long p_time){
		mValue	= p_value;
		mUnit	= p_unit;
		mTime	= p_time;
	}
	
	public long getTime(){
		return mTime;
	}
	
	/**
	 * The Celsius marker returns the stored value unchanged. For the Fahrenheit marker, a stored
	 * 37.0 becomes 98.6.
	 */
	public float getValue(String p_unit){
		if(p_unit.equals("\u00baC")){
			return mValue;
		}else if(p_unit.equals("\u00baF")){
			// Celsius to Fahrenheit, rounded to two decimals
			return (float)Math.rint(((mValue*1.8f)+32)*100)/100;
		}
		// Unknown unit marker
		return -99999;
	}
}
