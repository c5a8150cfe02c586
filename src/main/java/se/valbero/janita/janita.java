/*
 * Holds a do-nothing entry point plus placeholder column, font-size and Wyse queries returning
 * fixed values.
 */
package se.valbero.janita;

public class janita {
    boolean resizeDone;
	public static void main(String[] args) {

	}
	
	
	public boolean runsWyse(){
		return true;
	}
	
    protected void setLatestFontsize(int fontsize){
        
    }

    protected int getColumns(){
        return 0;
    }


    public void setColumns(int cols){               
    }}
