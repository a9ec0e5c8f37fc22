package OO;

import com.progamma.IDVariant;
import com.progamma.is.WebEntryPoint;

// The OO component's application object: its global variables, its start, its timer and the
// commands that its forms' scripts send from the page
public class MyWebEntryPoint extends WebEntryPoint {

	public MyWebEntryPoint MainFrm = this;
	public MyImdbInit IMDBInit = null;
	public MyCmdHandler CmdObj = null;
	public NESToolbox.MyWebEntryPoint NESToolboxObject = new NESToolbox.MyWebEntryPoint(this);

	// Global variables
	public Configuration CONFIGURATIO = null;
	public IDVariant CONTEXT = new IDVariant(0, 5);
	public IDVariant FORCEBASEURL = new IDVariant("");
	public IDVariant LACHDAFOAVSE = new IDVariant(); // last date the OnlyOffice service was found available
	public EditorIntances EDITORINSTAN = null;

	@Override
	public void Start(String realPath, String applicationUrl) {
		try {
			IMDBInit = new MyImdbInit(this);
			IMDB = IMDBInit.IMDB;
			CmdObj = new MyCmdHandler(this);
			MaxTimers = MyGlb.MAX_TIMERS;
			super.Start(realPath, applicationUrl);
			Configuration.readConfigurationFromFile(MainFrm, IMDB);
			OnlyOfficeTools.populateForceBasedUrlVariable(MainFrm, IMDB);
			CONTEXT = OnlyOfficeTools.computeComponentContext(MainFrm, IMDB);
			EDITORINSTAN = EditorIntances.create(MainFrm, IMDB);
		} catch (Exception e) {
			MainFrm.ErrObj.ProcError("MyWebEntryPoint", "Start", e);
		}
	}

	@Override
	public void OnTimer(int Index) {
		if (Index == MyGlb.TIM_CHECKRESULT)
			CheckResult();
	}

	@Override
	public void OnCommand(IDVariant Command, IDVariant Content) {
		if (Command.equals(new IDVariant("OnlyofficeCommand")))
			OnlyofficeCommandsHandler.handleCommand(Content, MainFrm, IMDB);
	}

	// Timer CheckResult: the result of each closed editor goes to the form that opened the editor
	public void CheckResult() {
		try {
			for (int i = EDITORINSTAN.WAITINRESULT.Count(); i >= 1; i--) {
				ResultWaiter v_WAITER = (ResultWaiter) EDITORINSTAN.WAITINRESULT.Get(i);
				FileResult v_RESULT = v_WAITER.retrieveResult();
				if (v_RESULT != null) {
					v_WAITER.CALLER.OnSendMessage(new IDVariant("FileResult"), v_RESULT);
					EDITORINSTAN.WAITINRESULT.Remove(v_WAITER);
				}
			}
		} catch (Exception e) {
			MainFrm.ErrObj.ProcError("MyWebEntryPoint", "CheckResult", e);
		}
	}
}
