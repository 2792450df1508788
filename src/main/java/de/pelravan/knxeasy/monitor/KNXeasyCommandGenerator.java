/*
 * Builds a form that assembles a KurT command line from protocol, system ID, command, address, EIS
 * type and value fields. Every selection or modify event on those inputs goes through one shared
 * listener to generateCommand, which rebuilds the whole string and writes it into a read-only
 * output field. Callers observe results through addModifyListener, whose listeners sit on that
 * output field.
 */
package de.pelravan.knxeasy.monitor;

import de.pelravan.manager.ui.AddressText;
import de.pelravan.utils.address.AddressLayerProvider;
import de.pelravan.utils.eis.EIS;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class KNXeasyCommandGenerator extends Composite {
	private FormToolkit toolkit;
	private Combo protocol;
	private Spinner sysId;
	private Combo command;
	private AddressText address;
	private Combo eisType;
	private Text value;
	private Text generatedCommand;
	
	public KNXeasyCommandGenerator(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		toolkit = new FormToolkit(getDisplay());
		toolkit.adapt(this);
		// The toolkit was created by this composite, so it is released with it. A Dispose listener
		// also runs when the parent's disposal releases this composite, which dispose() does not.
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				toolkit.dispose();
			}
		});
		
		setLayout(new GridLayout(4, false));
		
		toolkit.createLabel(this, "Protocol:");
		protocol = new Combo(this, SWT.FLAT);
		protocol.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		toolkit.createLabel(this, "Address:");
		address = new AddressText(this, SWT.FLAT | SWT.BORDER);
		address.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		address.setAddressLayerProvider(new AddressLayerProvider(3, true));

		toolkit.createLabel(this, "System ID:");
		sysId = new Spinner(this, SWT.FLAT | SWT.BORDER);
		sysId.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		sysId.setMinimum(0);
		// System IDs range from 0 to 65535, the span of an unsigned 16-bit value.
		sysId.setMaximum((1 << 16) - 1);
		sysId.setSelection(0);

		toolkit.createLabel(this, "EIS-Type:");
		eisType = new Combo(this, SWT.FLAT);
		eisType.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		toolkit.createLabel(this, "Command:");
		command = new Combo(this, SWT.FLAT);
		command.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		toolkit.createLabel(this, "Value:");
		value = new Text(this, SWT.FLAT | SWT.BORDER);
		value.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		toolkit.createLabel(this, "KurT Command:");
		generatedCommand = new Text(this, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 3;
		generatedCommand.setLayoutData(gd);
		
		protocol.setItems(new String[] { "KNXnet/IP" });
		protocol.select(0);
		
		// Item 0 must stay "write", because generateCommand uses selection index 0 to decide that
		// the EIS type and value belong in the command.
		command.setItems(new String[] { "write", "read" });
		command.select(0);
		
		eisType.setItems(EIS.getKeys());
		eisType.select(0);
		
		// Listeners are attached after the initial select calls, so those selections build
		// nothing; the output field stays empty until the user changes an input.
		Listener listener = new KurtCommandListener();
		// protocol changed
		protocol.addListener(SWT.Selection, listener);
		protocol.addListener(SWT.Modify, listener);
		// system-id modified
		sysId.addListener(SWT.Selection, listener);
		// command changed
		command.addListener(SWT.Selection, listener);
		command.addListener(SWT.Modify, listener);
		// address modified
		address.addListener(SWT.Modify, listener);
		// eis-type changed
		eisType.addListener(SWT.Selection, listener);
		eisType.addListener(SWT.Modify, listener);
		// value modified
		value.addListener(SWT.Modify, listener);

	}
	
	/**
	 * These listeners fire when generateCommand's setText changes the output field, not on each
	 * raw input event.
	 */
	public void addModifyListener(ModifyListener listener) {
		generatedCommand.addModifyListener(listener);
	}
	
	public void removeModifyListener(ModifyListener listener) {
		generatedCommand.removeModifyListener(listener);
	}
	
	/**
	 * Rebuilds the full string from current widget values each time, joined by single spaces.
	 * Example: protocol KNXnet/IP, system ID 7, write, address A, type T, value 1 gives "KNXnet/IP
	 * 7 write A T 1"; with read selected it is "KNXnet/IP 7 read A".
	 */
	private void generateCommand() {
		StringBuffer sb = new StringBuffer();
		sb.append(protocol.getText());
		sb.append(" ");
		sb.append(sysId.getSelection());
		sb.append(" ");
		sb.append(command.getText());
		sb.append(" ");
		sb.append(address.getText());

		// The combos are editable, so a typed command that matches no item yields index -1 and is
		// treated like write; only read (index 1) disables and omits type and value.
		int index = command.getSelectionIndex();
		eisType.setEnabled(index == 0 || index == -1);
		value.setEnabled(index == 0 || index == -1);
		
		// append eisType and value only on 'write' or -1
		if (index == 0 || index == -1) {
			sb.append(" ");
			sb.append(eisType.getText());
			sb.append(" ");
			sb.append(value.getText());
		}

		generatedCommand.setText(sb.toString());
	}
	
	
	class KurtCommandListener implements Listener {
		public void handleEvent(Event event) {
			generateCommand();
		}	
	}
}
