package unnamed;

/**
 * Shows one text, handed over by the page that picked it (setDetailText).
 */
public class DetailScreen extends BaseScreen {
	private TextLabel detail = null;

	public DetailScreen() {
	}

	public Container createTableView() {
		Container content = new Container();
		detail = new TextLabel();
		detail.setTextPadding(4);
		content.addChild(detail);
		return content;
	}

	public void onLayoutRequested(Container content) {
		detail.setPosition(0, 0);
		detail.setWidth(content.getWidth());
	}

	public final void setDetailText(String text) {
		getView();
		detail.setText(text);
		detail.setWidth(getView().getWidth());
	}
}
