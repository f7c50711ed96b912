package tcl.app.myassistant;

/**
 * Prints Java source text for a bean class: a count line, then a private String field for each of
 * the 18 names in item, then a getter and setter pair for each. For "Speed" it prints "private
 * String Speed;" and later "public String getSpeed() { return Speed;  }" with its matching setter.
 */
public class GS_Generator {

	private static String[] item = { "DeviceId", "AlertDateTime", "VehicleRegNo", "Latitude", "Longitude", "Speed", 
		"Brand", "Model", "AlertCode", "AlertTitle", 
		"ColorCode", "Location", "AppAlertCode", "AppAlertImageName", "VehicleType","VehicleColor","Angle", "Titles" };

	public static void main(String[] args) {

		System.out.println("Total Fields: " + String.valueOf(item.length));
		
		for (int i = 0; i < item.length; i++) {
			String getItem = item[i];
			String variable = "private String " + getItem + ";";
			System.out.println(variable);
		}
		
		for (int i = 0; i < item.length; i++) {
			String getItem = item[i];
			String get = "public String get"+getItem+"() { return "+getItem+";  }"; 
			String set = "public void set"+getItem+"(String "+getItem+"){ this."+getItem+" = "+getItem+";}" ;
			System.out.println(""+get+"\n"+set); 
		}
	}
}
