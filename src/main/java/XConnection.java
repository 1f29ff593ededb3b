/*
 * Starts the program as a MIDlet and switches the display between the game canvas and a name-entry
 * form. show with a nonzero mode stops the music, remembers the Actor to notify and shows the
 * form. Confirming a non-empty name stores it and calls that Actor's stepAnimation. It then
 * restarts the music, resumes the game and returns to the canvas, so the form must be opened with
 * a non-null Actor.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class XConnection
extends MIDlet
implements CommandListener
{
	public static GameCanvas game;
	
	public static String playerName = "";
	
	public Command confirmCommand;
	
	private static TextField nameField;
	
	public Actor callback;

	public XConnection() 
	{
		game = new GameCanvas(this);
		show(0, null);
	}

	public final void show(int mode, Actor onClosed) 
	{
		if (mode == 0) 
		{
			Display.getDisplay(this).setCurrent(game);
			return;
		}
		GameCanvas.stopMusic();
		callback = onClosed;
		Form dialog;
		(dialog = new Form("请输入名字")).setCommandListener(this);
		// Gives a default text, allows at most 6 characters and uses constraint 0, which is
		// TextField.ANY.
		nameField = new TextField("名字", "李淳风", 6, 0);
		confirmCommand = new Command("确定", 1, 1);
		dialog.append(nameField);
		dialog.addCommand(confirmCommand);
		Display.getDisplay(this).setCurrent(dialog);
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	public void pauseApp() {
		game.hideNotify();
	}

	public void startApp() throws MIDletStateChangeException {
	}

	public final void exit() {
		game = null;
		notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable dsp) {
		if (cmd == confirmCommand) {
			String name;
			// Null or empty input is ignored and the form stays up.
			if ((name = nameField.getString()) == null || name.equals(""))
				return;
			nameField = null;
			confirmCommand = null;
			playerName = name;
			callback.stepAnimation();
			callback = null;
			GameCanvas.playerName = playerName;
			GameCanvas.restartMusic();
			game.resume();
			show(0, null);
		}
	}
}
