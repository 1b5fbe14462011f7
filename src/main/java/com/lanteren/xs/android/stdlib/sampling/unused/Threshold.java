package com.lanteren.xs.android.stdlib.sampling.unused;

public class Threshold {
  
    /**
     * evaluate reads neither type nor value.
     */
    public ThresholdTypes type;
    
    public String value;
    /***
     * Evaluates the given value against the threshold; currently always true.
     */
    public Boolean evaluate(String value) {
	return true;
    }
}
