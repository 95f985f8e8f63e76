/*
 * Holds every UI string in static fields. The static initializer reads languages/pack.txt as UTF-8
 * lines of code=name. loadLanguage fills the fields by position from the chosen language's general
 * file, and the other loaders open its credits, help, story, instructions or confront file on
 * demand. Those files are read as ISO8859-1 and split into blocks that end at a line holding ".".
 */
package unnamed;

import com.ixrodex.j2me.vamp.MIDletController;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;


public abstract class Language
{
	public static String quickGameText;
	public static String storyGameText;
	public static String instructionsText;
	public static String optionsText;
	public static String helpText;
	public static String creditsText;
	public static String endingText;
	public static String quitText;
	public static String resumeText;
	public static String restartText;
	public static String musicText;
	public static String vibrationText;
	public static String difficultyText;
	public static String eraseDataText;
	public static String eraseDataQuestion;
	public static String noText;
	public static String yesText;
	public static String loadingText;
	public static String lookAroundText;
	public static String resultsText;
	public static String retriesText;
	public static String bestScoreText;
	public static String totalText;
	public static String mapTotalBestText;
	public static String soundOnText;
	public static String endingNodeText;
	public static String attemptText;
	public static String pressFireText;
	public static String enabledText;
	public static String disabledText;
	public static String easyText;
	public static String normalText;
	public static String hardText;
	public static String endingTotalBestText;
	public static String pressAnyKeyText;
	public static String leftMapQuestion;
	public static String timeText;
	public static String scoreText;
	public static String welcomeText;
	public static String goodbyeText;
	public static String[] levelNames;
	public static String[] companionNames;
	public static String[][] storyPages;
	public static String[][] confrontPages;
	
	public static String[] languageCodes;
	public static String[] languageNames;
	private static int currentLanguage;
	
	/**
	 * Indexed by the fileNo given to openLanguageReader: fileNo 2 with code "en" opens
	 * languages/en_help.txt.
	 */
	private static String[] fileSuffixes = {
		".txt", //general texts
		"_credits.txt", 
		"_help.txt",
		"_story.txt",
		"_instructions.txt",
		"_confront.txt"
	};
	
	static {
		try {
			InputStream is = Assets.openResource("languages/pack.txt");
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			LineReader lr = new LineReader(isr);
			
			Vector codes = new Vector();
			Vector names = new Vector();
			
			for(String line = lr.readLine(); line != null; line = lr.readLine()) {
				int i = line.indexOf('=');
				// Lines without '=' are skipped; the code is what comes before the first '=' and
				// the name is everything after it.
				if(i >= 0) {
					codes.addElement(line.substring(0, i));
					names.addElement(line.substring(i+1));
				}
			}		
			is.close();
						
			languageCodes = new String[codes.size()];
			codes.copyInto(languageCodes);
			
			languageNames = new String[names.size()];
			names.copyInto(languageNames);			
			
		} catch (Exception e) {
			// Any failure, including a missing pack file, leaves English as the only language.
			e.printStackTrace();
			System.out.println("Handled exception: english language selected");
			languageCodes = new String[] {"en"};
			languageNames = new String[] {"ENGLISH"};
		}
	}		

	/** Load the language file into statically defined variables.
	 * No reference to the file is kept, only the static text fields are filled.
         * @param language The index of the language to be read.
         */
        public static final void loadLanguage(int language)
        {
                // Stored even if reading fails, since loadAbout, loadHelp and the page loaders all
                // open files for currentLanguage.
                currentLanguage = language;
                try {
			readLanguageFile(openLanguageReader(language, 0));
                }
                catch(IOException e) {
                        e.printStackTrace();
                }
        }	

        /**
         * Loads a language based on the system's locale indication.
         * If no language is found matching the locale this will load the first language.
         * @return The index of the loaded language.
         */
	public static final int detectLanguage() {
		// The language code is the locale up to its '-' or '_', such as "en" in "en-US"; it stays
		// empty when the locale is null, and if no code matches index 0 is used.
		String code = "";
		
		String locale = System.getProperty("microedition.locale");
		
		if(locale != null) {
			code = locale.replace('_', '-');
			int sep = code.indexOf('-');
			if(sep != -1) code = code.substring(0, sep);
		}
		
		//find language
		int i;
		int no = 0;
		// The first exact, case-sensitive match wins.
		for(i = 0; i < languageCodes.length; i++) {
			if(languageCodes[i].equals(code)) {
				no = i;
				break;
			}
		}
		loadLanguage(no);	
		
		return no;
	}

	/**
	 * Values are taken strictly by position, so an added or missing entry shifts every later
	 * field; readValue skips blank lines, so spacing between entries does not matter.
	 */
	private static void readLanguageFile(LineReader reader) throws IOException {
		// SHARED VALUES
		
		readValue(reader);
		// The first two non-blank values are read and dropped.
		readValue(reader);
		
		//get shared values
		quickGameText  = readValue(reader);
		storyGameText  = readValue(reader);
		instructionsText = readValue(reader);
		optionsText    = readValue(reader);
		helpText       = readValue(reader);
		creditsText    = readValue(reader);
		endingText     = readValue(reader);
		quitText       = readValue(reader);
		resumeText     = readValue(reader);
		restartText    = readValue(reader);
		musicText      = readValue(reader);
		vibrationText  = readValue(reader);
		difficultyText = readValue(reader);
		eraseDataText  = readValue(reader);
		eraseDataQuestion = readValue(reader);
		noText         = readValue(reader);
		yesText        = readValue(reader);
		loadingText    = readValue(reader);
		lookAroundText = readValue(reader);
		resultsText    = readValue(reader);
		retriesText    = readValue(reader);
		// totalText is read before bestScoreText, unlike the field declarations; the file order decides.
		totalText      = readValue(reader);
		bestScoreText  = readValue(reader);
		mapTotalBestText = readValue(reader);
		soundOnText    = readValue(reader);
		endingNodeText = readValue(reader);
		attemptText    = readValue(reader);
		pressFireText  = readValue(reader);
		enabledText    = readValue(reader);
		disabledText   = readValue(reader);
		easyText       = readValue(reader);
		normalText     = readValue(reader);
		hardText       = readValue(reader);
		endingTotalBestText = readValue(reader);
		pressAnyKeyText = readValue(reader);
		leftMapQuestion = readValue(reader);
		timeText       = readValue(reader);
		scoreText      = readValue(reader);
		
		// Read raw rather than with readValue, so exactly one line is dropped even if it is blank.
		reader.readLine();
		
		// Each block ends at a line holding "." and is read in this fixed order: level names,
		// companion names, story, confront.
		levelNames    = reader.readUntil(".");
		
		companionNames  = reader.readUntil(".");
		
		String[] lines = reader.readUntil(".");
		// Each line becomes a one-line page.
		storyPages  = new String[lines.length][];
		for(int i = 0; i < lines.length; i++) {
			storyPages[i] = new String[] {lines[i]};
		}
		
		lines         = reader.readUntil(".");
		confrontPages = new String[lines.length][];
		for(int i = 0; i < lines.length; i++) {
			confrontPages[i] = new String[] {lines[i]};
		}
		
		welcomeText    = readValue(reader);
		goodbyeText    = readValue(reader);
	}

	public static final String[] loadAbout()
	{
		String[] result = null;

		try {
			//set up lines
			result = openLanguageReader(currentLanguage, 1).readUntil(".");
			
			//append the version number to the third line
			String version = MIDletController.getInstance().getAppProperty("MIDlet-Version");
			// Assumes the credits block has at least three lines; on an IOException the method
			// returns null.
			result[2] += " " + version;
			
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Builds the help pages: the first block is joined without separators and the second with "\n
	 * " after each line, both into texts[0]; the third block gives the pages from texts[1] on. "\n
	 * " is the ending that makes wrapText start a new line.
	 */
	public static final String[] loadHelp()
	{
		StringBuffer text = new StringBuffer();
		String[] lines = null;
		String[] texts = null;
                LineReader reader = null;
		
		try {
			reader = openLanguageReader(currentLanguage, 2);			
			
			reader.readLine();
			
			lines = reader.readUntil(".");
			for(int i = 0; i < lines.length; i++) {
				text.append(lines[i]);
			}
			
			lines = reader.readUntil(".");
			for(int i = 0; i < lines.length; i++) {
				text.append(lines[i]);
				text.append("\n ");
			}
			
			lines = reader.readUntil(".");
			
			//empty lines join the current page, others start a new one
			int last = 0;
			// Blank lines add a line break to the page before them: A, blank, B gives pages "A\n "
			// and "B\n ". lines[0] itself only changes if a blank follows it.
			for(int i = 1; i < lines.length; i++) {
				String s = lines[i];
				if(s.equals("")) {
					
					lines[last] += "\n ";
				} else {
					last = last+1;
					lines[last] = lines[i] + "\n ";
				}
			}
			
			// last turns from the index of the final page into the page count, 2 in that example,
			// so texts has 3 entries.
			last++;
			
			texts = new String[last+1];
			texts[0] = text.toString();
			System.arraycopy(lines, 0, texts, 1, last);
			
		} catch(IOException e) {
			e.printStackTrace();
		}
		
		return texts;
	}	
	
	public static final String[] loadStory(int nStory)
	{
		return readLanguageLines(nStory, 3);
	}
	
	public static final String[] loadInstructions(int i)
	{
		return readLanguageLines(i, 4);
	}
	
	public static final String[] loadConfront(int i)
	{
		return readLanguageLines(i, 5);
	}
	
	/* -------- help methods ------------------------------------- */
	private static final LineReader openLanguageReader(int language, int fileNo) throws IOException
	{
                String fileName = "languages/"+ languageCodes[language] + fileSuffixes[fileNo];
		
		InputStream is = Assets.openResource(fileName);		
		// Language files are decoded as ISO8859-1, unlike the UTF-8 pack list.
		InputStreamReader isr = new InputStreamReader(is, "ISO8859-1");
		
		return new LineReader(isr);
	}
	
	/**
	 * Skips one header line, then reads pageNo blocks and returns the last: pageNo 3 yields the
	 * third block, and 0 or less still yields the first because the loop runs once.
	 */
	private static String[] readLanguageLines(int pageNo, int fileNo)
	{
		String[] result = null;
                LineReader reader;

		try {
			reader = openLanguageReader(currentLanguage, fileNo);
			
			reader.readLine();
			
			do {
				result = reader.readUntil(".");
			} while(--pageNo > 0);
		} catch(IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Returns the next non-empty line, or null at end of input.
	 */
	private static String readValue(LineReader reader) throws IOException
	{
		String line = null;
		
		while((line = reader.readLine()) != null && line.equals(""));
		
		return line;
	}
}
