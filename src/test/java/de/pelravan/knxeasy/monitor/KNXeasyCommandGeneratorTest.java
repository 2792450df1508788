/*
 * Tests the command generator widget in a real SWT shell, reaching its private fields by name
 * through reflection, so renaming those fields breaks these tests. A modify listener copies the
 * generated text into a buffer, which shows that each change reaches listeners as well as the
 * generatedCommand field. The cases cover a write line, a read line that disables EIS type and
 * value, and an address field that refuses edits outside the three-part group layout.
 */
package de.pelravan.knxeasy.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KNXeasyCommandGeneratorTest {

	private Shell shell;
	private KNXeasyCommandGenerator generator;
	private final StringBuilder copied = new StringBuilder();

	@Before
	public void setUp() {
		// Display.getDefault makes the calling thread the UI thread if no display exists yet, so
		// all widget calls in these tests must stay on that thread.
		shell = new Shell(Display.getDefault());
		generator = new KNXeasyCommandGenerator(shell, SWT.FLAT);
		generator.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				copied.setLength(0);
				// The cast assumes every modify event comes from a Text.
				copied.append(((Text) e.widget).getText());
			}
		});
	}

	@After
	public void tearDown() {
		// Disposing the shell disposes the generator and its widgets, so each test starts with
		// fresh ones.
		shell.dispose();
	}

	private Object field(String name) throws Exception {
		Field field = KNXeasyCommandGenerator.class.getDeclaredField(name);
		// Needed because the fields are private.
		field.setAccessible(true);
		return field.get(generator);
	}

	private Text text(String name) throws Exception {
		return (Text) field(name);
	}

	@Test
	public void writeLineIsBuiltAndHandedOn() throws Exception {
		text("address").setText("1/2/3");
		text("value").setText("1");
		// The expected line is protocol, SYSID 0, verb, address, EIS type and value, with EIS1
		// chosen without any selection being made.
		assertEquals("KNXnet/IP 0 write 1/2/3 EIS1 1", text("generatedCommand").getText());
		assertEquals("KNXnet/IP 0 write 1/2/3 EIS1 1", copied.toString());
	}

	@Test
	public void readLineDropsEisAndValue() throws Exception {
		text("address").setText("1/2/3");
		text("value").setText("1");
		Combo command = (Combo) field("command");
		command.select(1);
		// Combo.select sends no Selection event of its own, so the test fires one to run the
		// generator's handler.
		command.notifyListeners(SWT.Selection, new Event());
		assertEquals("KNXnet/IP 0 read 1/2/3", copied.toString());
		assertFalse(((Combo) field("eisType")).getEnabled());
		assertFalse(text("value").getEnabled());
	}

	@Test
	public void addressKeepsToItsLayout() throws Exception {
		Text address = text("address");
		address.setText("1/2/");
		assertEquals("1/2/", address.getText());
		for (String refused : new String[] { "1/a", "1/2/3/4", "1/8/3", "32", "1//3" }) {
			// setText also goes through the Verify listener, so each refused text leaves "1/2/":
			// "1/a" has a non-digit, "1/2/3/4" too many parts, "1/8/3" a middle above 7, "32" a
			// main above 31, "1//3" an inner empty part.
			address.setText(refused);
			assertEquals(refused, "1/2/", address.getText());
		}
	}
}
