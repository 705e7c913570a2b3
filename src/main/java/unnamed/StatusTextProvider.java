/*
 * Picks a status icon and a status text line for a contact status, building on ErrorTextResolver.
 * getStatusIcon maps status codes to Bootstrap image indexes for sub-app 10005, using one set of
 * image ids for selected rows and another for unselected ones. formatItem prefers the status's own
 * text, then string 1082 for an invisible status when both flags allow it, and otherwise defers to
 * the parent.
 */
package unnamed;

public final class StatusTextProvider extends ErrorTextResolver
{
    public final int getStatusIcon(final ContactStatus contactStatus, final boolean selected, final boolean maskInvisible)
    {
        int n = -1;
        // Selected rows use the status code alone; busy, invisible and device type are not
        // checked. Codes outside the listed cases give -1.
        if (selected) {
            switch (contactStatus.code) {
                default: {
                    n = -1;
                    break;
                }
                case -2:
                case -1: {
                    n = Bootstrap.getInstance().getImageIndex(78, 10005);
                    break;
                }
                case 0:
                case 99: {
                    n = Bootstrap.getInstance().getImageIndex(76, 10005);
                    break;
                }
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 999: {
                    n = Bootstrap.getInstance().getImageIndex(77, 10005);
                    break;
                }
                case 2: {
                    n = Bootstrap.getInstance().getImageIndex(79, 10005);
                    break;
                }
            }
        }
        else if (contactStatus.busy) {
            n = Bootstrap.getInstance().getImageIndex(72, 10005);
        }
        else if (contactStatus.invisible && maskInvisible) {
            n = Bootstrap.getInstance().getImageIndex(71, 10005);
        }
        else if (contactStatus.deviceType == 1) {
            n = Bootstrap.getInstance().getImageIndex(74, 10005);
        }
        else {
            switch (contactStatus.code) {
                default: {
                    n = -1;
                    break;
                }
                case -2:
                case -1: {
                    n = Bootstrap.getInstance().getImageIndex(71, 10005);
                    break;
                }
                case 0:
                case 99: {
                    n = Bootstrap.getInstance().getImageIndex(70, 10005);
                    break;
                }
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 999: {
                    n = Bootstrap.getInstance().getImageIndex(73, 10005);
                    break;
                }
                case 2: {
                    n = Bootstrap.getInstance().getImageIndex(72, 10005);
                    break;
                }
            }
        }
        return n;
    }
    
    public final String formatItem(final ContactStatus status, final boolean selected, final boolean maskInvisible, final boolean describeInvisible)
    {
        int n = -1;
        String formatItem = null;
        if (!StringUtil.isEmpty(status.text)) {
            formatItem = status.text;
        }
        else if (status.invisible && describeInvisible && maskInvisible) {
            n = 1082;
        }
        else {
            formatItem = super.formatItem(status, selected, maskInvisible, describeInvisible);
        }
        if (n != -1) {
            formatItem = StringResources.getString(n);
        }
        return formatItem;
    }
}
