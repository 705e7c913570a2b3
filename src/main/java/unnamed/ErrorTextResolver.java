/*
 * Turns a ContactStatus into display text: non-empty status text wins, otherwise the status code
 * selects a string resource id, and a code with no mapping yields null.
 */
package unnamed;

public abstract class ErrorTextResolver implements ItemFormatter {
	public String formatItem(ContactStatus e, boolean dnd, boolean unknown, boolean showError) {
		int resourceId = -1;
		String s = null;
		if (!StringUtil.isEmpty(e.text)) {
			s = e.text;
		} else {
			switch (e.code) {
			// Codes -1 and 0 map only when unknown or dnd is set; e.g. code 0 with dnd false
			// leaves resourceId at -1 and returns null.
			case -1:
				if (unknown) {
					resourceId = 1058;
				}
				break;
			case 0:
				if (dnd) {
					resourceId = 1057;
				}
				break;
			case 2:
				resourceId = 1036;
				break;
			case 3:
				resourceId = 19;
				break;
			case 4:
				resourceId = 16;
				break;
			case 5:
				resourceId = 17;
				break;
			case 6:
				resourceId = 13;
				break;
			case 7:
				resourceId = 14;
				break;
			case 8:
				resourceId = 18;
				break;
			case 9:
				resourceId = 1059;
				break;
			case 999:
				resourceId = 20;
				break;
			case 1:
				resourceId = 15;
				break;
			}
		}		
		if (resourceId != -1) {
			s = StringResources.getString(resourceId);
		}
		return s;
	}
	
	public abstract int getStatusIcon(ContactStatus e, boolean dnd, boolean err);
}
