/*
 * A Verify listener rebuilds the text as each edit would leave it and cancels the edit unless the
 * AddressLayerProvider accepts the result as an address or its start; until a provider is set,
 * every edit passes.
 */
package de.pelravan.manager.ui;

import de.pelravan.utils.address.AddressLayerProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Text field for a KNX address; refuses input that would leave it neither an address of its layout
 * nor the start of one.
 */
public class AddressText extends Text {

	private AddressLayerProvider addressLayerProvider;

	public AddressText(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				if (addressLayerProvider != null) {
					String text = getText();
					// The edit replaces the range e.start to e.end with e.text, so typing "3" at
					// the end of "1/2/" checks "1/2/3", and a refusal leaves the old text
					// unchanged.
					e.doit = addressLayerProvider.isValidStart(text.substring(0, e.start) + e.text + text.substring(e.end));
				}
			}
		});
	}

	public void setAddressLayerProvider(AddressLayerProvider addressLayerProvider) {
		this.addressLayerProvider = addressLayerProvider;
	}

	/**
	 * SWT's own checkSubclass throws for subclasses of Text made outside its package, so this
	 * empty override is what lets the class be created.
	 */
	@Override
	protected void checkSubclass() {
		// Subclassed only to add the address check.
	}
}
