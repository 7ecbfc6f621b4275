/*
 * Serializable tag accepting a label and weight; it declares no fields.
 */
package app.lp.insight.model;

import java.io.Serializable;

public class Tag implements Serializable {
    public void setLabel(String label){
        
    }
    public void setWeight(int weight){
        
    }
}
