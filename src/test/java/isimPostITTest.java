/*
 * Exercises the sticky-note application end to end. Each test seeds or removes postit.data in the
 * working directory and builds the app. It then sends synthetic mouse events to the note windows,
 * usually at the centre of a named button, and checks window bounds, private fields read by
 * reflection, and the rewritten file. Before deletes the file so every test starts without one.
 * After disposes every window so notes never leak between tests. The last test runs the app in its
 * own JVM and clicks on the real screen with a Robot.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * I test girano nella cartella di lavoro di Surefire (target/test-work) e premono i pulsanti
 * mandando al postit la pressione e il rilascio del mouse, come fa un clic.
 */
public class isimPostITTest
{
	/**
	 * Two notes in the data format: each [postit] block holds id, position and size, and its
	 * [content] lines run up to the next [postit] or [END]; tests derive broken or edited inputs
	 * from it with replace.
	 */
	static final String DUE="[postit]\nid=0\nxpos=10\nypos=20\nxdim=150\nydim=90\n[content]\nprimo\n"
			+"[postit]\nid=1\nxpos=400\nypos=200\nxdim=120\nydim=160\n[content]\nsecondo\nriga\n[END]\n";

	/**
	 * A relative path, so it resolves against the test working directory, the same place the app
	 * reads and writes it.
	 */
	File data=new File("postit.data");
	isimPostIT app;

	@Before
	public void pulisci()
	{
		data.delete();
	}

	@After
	public void chiudi() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	void avvia(String contenuto) throws Exception
	{
		// A null argument writes nothing, leaving the file absent after Before, which is how the
		// first-start case is reached.
		if (contenuto!=null) Files.writeString(data.toPath(), contenuto);
		app=new isimPostIT();
	}

	String leggi() throws Exception
	{
		return Files.readString(data.toPath());
	}

	/**
	 * Reads a private note field by name; checked reflection errors become RuntimeException so the
	 * helper works inside BooleanSupplier lambdas.
	 */
	static Object campo(Object postit, String nome)
	{
		try
		{
			Field f=isimPostIT.ThePostIT.class.getDeclaredField(nome);
			f.setAccessible(true);
			return f.get(postit);
		}
		catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
	}

	static void attendi(BooleanSupplier condizione) throws Exception
	{
		// Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
		// fails the test.
		for (int i=0; i<100 && !condizione.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condizione.getAsBoolean());
	}

	// invokeLater, perché About apre un dialogo modale che blocca l'evento
	void mouse(Component c, int tipo, int x, int y) throws Exception
	{
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, tipo, System.currentTimeMillis(),
				InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
		// The empty task runs only after the queued dispatch has run; if that dispatch opens a
		// modal dialog, the dialog's own event loop still runs this task, so the call returns.
		SwingUtilities.invokeAndWait(() -> {});
	}

	void pulsante(isimPostIT.ThePostIT p, String alt, int tipo) throws Exception
	{
		// Coordinates are relative to the note; if no button has that alt text, no event is sent.
		for (isimPostIT.Pulsante b : p.pulsanti)
			if (b.alt.equals(alt)) mouse(p, tipo, b.x+b.width/2, b.y+b.height/2);
	}

	void clic(isimPostIT.ThePostIT p, String alt) throws Exception
	{
		pulsante(p, alt, MouseEvent.MOUSE_PRESSED);
		pulsante(p, alt, MouseEvent.MOUSE_RELEASED);
	}

	@Test
	public void primoAvvioCreaEMostraIlPostitPredefinito() throws Exception
	{
		avvia(null);
		// With no file, the app writes a single default note at 100,100 sized 100 by 100.
		assertEquals("[postit]\nid=0\nxpos=100\nypos=100\nxdim=100\nydim=100\n[content]\ntemp content\n[END]\n", leggi());
		assertEquals(1, app.postit.size());
		isimPostIT.ThePostIT p=app.postit.get(0);
		assertTrue(p.isVisible());
		assertEquals(new Rectangle(100,100,100,100), p.getBounds());
		assertEquals("temp content\n", campo(p, "content"));
	}

	@Test
	public void caricaEMostraIPostitSalvati() throws Exception
	{
		avvia(DUE);
		assertEquals(2, app.postit.size());
		assertTrue(app.postit.get(0).isVisible() && app.postit.get(1).isVisible());
		assertEquals(new Rectangle(10,20,150,90), app.postit.get(0).getBounds());
		assertEquals(new Rectangle(400,200,120,160), app.postit.get(1).getBounds());
		assertEquals("primo\n", campo(app.postit.get(0), "content"));
		assertEquals("secondo\nriga\n", campo(app.postit.get(1), "content"));
	}

	@Test
	public void unValoreNonInteroFermaIlCaricamento() throws Exception
	{
		// A non-integer xpos in the second block stops loading there, so only the first note
		// survives.
		avvia(DUE.replace("xpos=400", "xpos=abc"));
		assertEquals(1, app.postit.size());
		assertEquals("primo\n", campo(app.postit.get(0), "content"));
	}

	@Test
	public void nuovoAggiungeMostraESalvaUnPostit() throws Exception
	{
		avvia(DUE);
		clic(app.postit.get(0), "Nuovo");
		assertEquals(3, app.postit.size());
		isimPostIT.ThePostIT n=app.postit.get(2);
		assertTrue(n.isVisible());
		// The added note opens at 300,300 sized 300 by 300 with content "nothing" and is appended
		// to the file as id 2.
		assertEquals(new Rectangle(300,300,300,300), n.getBounds());
		assertEquals("nothing", campo(n, "content"));
		assertTrue(leggi().endsWith("[postit]\nid=2\nxpos=300\nypos=300\nxdim=300\nydim=300\n[content]\nnothing\n[END]\n"));
	}

	@Test
	public void eliminaNascondeERimuoveIlPostit() throws Exception
	{
		avvia(DUE);
		isimPostIT.ThePostIT p=app.postit.get(0);
		// Press alone must already hide and remove the note; the file is checked only after the
		// release.
		pulsante(p, "Elimina", MouseEvent.MOUSE_PRESSED);
		assertFalse(p.isVisible());
		assertFalse(app.postit.contains(p));
		assertTrue(app.postit.get(0).isVisible());
		pulsante(p, "Elimina", MouseEvent.MOUSE_RELEASED);
		assertFalse(leggi().contains("primo"));
		assertTrue(leggi().contains("secondo"));
	}

	@Test
	public void nuovoDopoEliminaDaUnIdMaiUsato() throws Exception
	{
		avvia(DUE);
		clic(app.postit.get(0), "Elimina");
		clic(app.postit.get(0), "Nuovo");
		Set<Object> ids=new HashSet<>();
		for (isimPostIT.ThePostIT p : app.postit) ids.add(campo(p, "idPostit"));
		// After deleting id 0 and adding one, two distinct ids remain, so the new id differs from
		// the surviving 1.
		assertEquals(2, ids.size());
		Set<String> idsFile=new HashSet<>();
		for (String riga : leggi().split("\n")) if (riga.startsWith("id=")) idsFile.add(riga);
		assertEquals(2, idsFile.size());
	}

	@Test
	public void modificaEApplySalvanoIlTestoCheSiRileggeUguale() throws Exception
	{
		avvia(DUE);
		isimPostIT.ThePostIT p=app.postit.get(1);
		clic(p, "Modifica");
		assertTrue(p.modpost.isVisible());
		assertEquals("Post ID: 1", p.modpost.idpostlabel.getText());
		assertEquals("secondo\nriga\n", p.modpost.content.getText());
		// Text change and apply click run together on the event thread.
		SwingUtilities.invokeAndWait(() -> { p.modpost.content.setText("nuovo testo"); p.modpost.apply.doClick(); });
		assertEquals("nuovo testo", campo(p, "content"));
		String salvato=leggi();
		assertTrue(salvato.endsWith("[content]\nnuovo testo\n[END]\n"));

		// un nuovo avvio riscrive postit.data identico, senza righe vuote aggiunte
		avvia(null);
		// A release on the reloaded note triggers a save, which must match the earlier file byte
		// for byte.
		mouse(app.postit.get(0), MouseEvent.MOUSE_RELEASED, 50, 50);
		assertEquals(salvato, leggi());
	}

	@Test
	public void aboutApreIlDialogoCheSiChiudeConUnClic() throws Exception
	{
		avvia(DUE);
		clic(app.postit.get(0), "About");
		// The dialog opens from an invokeLater task, so it is polled for.
		attendi(() -> app.aboutDialog!=null && app.aboutDialog.isVisible());
		mouse(app.aboutDialog.getContentPane().getComponent(0), MouseEvent.MOUSE_PRESSED, 10, 10);
		attendi(() -> !app.aboutDialog.isVisible());
	}

	@Test
	public void trascinareSpostaIlPostitESalvaLaPosizione() throws Exception
	{
		avvia(DUE);
		isimPostIT.ThePostIT p=app.postit.get(0);
		mouse(p, MouseEvent.MOUSE_PRESSED, 60, 50);
		mouse(p, MouseEvent.MOUSE_DRAGGED, 90, 80);
		// Note at 10,20 pressed at 60,50 and dragged to 90,80 moves by 30,30, landing at 40,50.
		assertEquals(new Point(40,50), p.getLocation());
		// The stored position fields may lag the window, so they are polled.
		attendi(() -> campo(p, "xPos").equals(40) && campo(p, "yPos").equals(50));
		mouse(p, MouseEvent.MOUSE_RELEASED, 90, 80);
		assertTrue(leggi().startsWith("[postit]\nid=0\nxpos=40\nypos=50\nxdim=150\nydim=90\n"));
	}

	@Test
	public void ridimensionaDalPuntatoreFinoAlMinimoESalva() throws Exception
	{
		avvia(DUE);
		isimPostIT.ThePostIT p=app.postit.get(1);
		Robot robot=new Robot();
		// Press near the bottom-right corner of the 120 by 160 note at 400,200.
		mouse(p, MouseEvent.MOUSE_PRESSED, 115, 155);

		robot.mouseMove(550, 320);
		attendi(() -> MouseInfo.getPointerInfo().getLocation().equals(new Point(550,320)));
		mouse(p, MouseEvent.MOUSE_DRAGGED, 150, 120);
		// Size follows the screen pointer, not the event coordinates: 550-400+3=153 and
		// 320-200+3=123.
		assertEquals(new Dimension(153,123), p.getSize());

		robot.mouseMove(410, 205);
		attendi(() -> MouseInfo.getPointerInfo().getLocation().equals(new Point(410,205)));
		mouse(p, MouseEvent.MOUSE_DRAGGED, 10, 5);
		// The pointer at 410,205 would give 13 by 8, but the size stops at a minimum of 80 by 30.
		assertEquals(new Dimension(80,30), p.getSize());

		mouse(p, MouseEvent.MOUSE_RELEASED, 10, 5);
		assertTrue(leggi().contains("id=1\nxpos=400\nypos=200\nxdim=80\nydim=30\n"));
	}

	@Test
	public void chiudiTerminaIlProgrammaConCodiceZero() throws Exception
	{
		File cartella=new File("chiudi");
		cartella.mkdirs();
		Files.writeString(new File(cartella, "postit.data").toPath(),
				"[postit]\nid=0\nxpos=200\nypos=200\nxdim=100\nydim=100\n[content]\nx\n[END]\n");
		// Same classpath, fresh JVM, working directory "chiudi", so the app loads the single note
		// written above at 200,200.
		Process programma=new ProcessBuilder(System.getProperty("java.home")+"/bin/java",
				"-cp", System.getProperty("java.class.path"), "isimPostIT").directory(cartella).inheritIO().start();
		Robot robot=new Robot();
		// Chiudi è il quarto pulsante: x da 30 a 40 nel postit
		for (int i=0; i<60 && programma.isAlive(); i++)
		{
			// Screen 235,205 is x 35, y 5 in the note, inside the fourth button; the retries cover
			// the window not being shown yet.
			robot.mouseMove(235, 205);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			programma.waitFor(500, TimeUnit.MILLISECONDS);
		}
		boolean terminato=!programma.isAlive();
		// Ends a process that is still running; the terminato assertion comes first, because
		// exitValue throws on a process that has not ended.
		programma.destroyForcibly();
		assertTrue(terminato);
		assertEquals(0, programma.exitValue());
	}
}
