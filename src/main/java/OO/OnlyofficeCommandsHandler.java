package OO;

import com.progamma.IDL;
import com.progamma.IDMap;
import com.progamma.IDVariant;
import com.progamma.IMDBObj;

// Takes the commands that the editor sends from the page, {"id": <editor instance id>, "message": <event>},
// to the session's editor instances
public class OnlyofficeCommandsHandler {

	public static void ImdbInit(IMDBObj IMDB) {
	}

	public static int handleCommand(IDVariant command, MyWebEntryPoint MainFrm, IMDBObj IMDB) {
		try {
			IDMap v_CONTENT = null;
			v_CONTENT = (IDMap) IDL.JSON_Parse(command.stringValue());
			return MainFrm.EDITORINSTAN.propagateCommand(v_CONTENT);
		} catch (Exception e) {
			MainFrm.ErrObj.ProcError("OnlyofficeCommandsHandler", "handleCommand", e);
			return -1;
		}
	}
}
