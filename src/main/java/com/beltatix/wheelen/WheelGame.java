/*
 * Holds one game's settings, scores and current puzzle, and draws puzzles from an XML resource.
 * The constructor reads names, rule switches and the recent categories from default preferences.
 * It also raises the solve threshold of any level whose win rate is below 50%. loadNewPuzzle sets
 * hiddenWord, revealedWord (letters masked as '*') and extraLetters. It must run before isSolved,
 * updateRevealedPercent, hasHiddenVowel or canAttemptSolve, which compare those strings position
 * by position.
 */
package com.beltatix.wheelen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WheelGame {
	static final String logTag = AppConfig.logTag;

	Context context;
	SharedPreferences prefs;
	String player1Name;
	String player2Name;
	String player3Name;
	String androidName;
	final int maxRounds;
	final int opponentLevel;
	final int playerCount;

	boolean hideEnabled;
	boolean vowelEnabled;
	boolean solveEnabled;
	boolean memhelpEnabled;
	boolean bonusEnabled;
	boolean autoPlayEnabled;
	boolean soundEnabled;
	String recentCategory1;
	String recentCategory2;
	String recentCategory3;

	int roundGift;
	int bonusPoints;
	int bonusRoundId;
	int currentRound;
	int lastScore1, lastScore2, lastScore3, score1, score2, score3;

	String category;
	String hiddenWord;
	String revealedWord;
	String extraLetters;
	String guessedLetters;

	// Percentage of revealed letters needed for a solve attempt, per opponent level
	int lowLevelThreshold = 78;
	int midLevelThreshold = 72;
	int highLevelThreshold = 62;
	/**
	 * Copied from the thresholds only after the win-rate raise; canAttemptSolve compares against
	 * these limits.
	 */
	int lowLevelLimit;
	int midLevelLimit;
	int highLevelLimit;

	String consonants = "BCDFGHJKLMNPQRSTVWXYZ";
	String vowels = "AEIOU";
	Random categoryRandom = new Random();
	Random wordRandom = new Random();
	int revealedPercent = 0;

	public WheelGame(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		player1Name = prefs.getString("prefUsername1", "");
		if (player1Name.length() < 1)
			player1Name = "PLAYER1";
		player2Name = prefs.getString("prefUsername2", "");
		if (player2Name.length() < 1)
			player2Name = "PLAYER2";
		player3Name = prefs.getString("prefUsername3", "");
		if (player3Name.length() < 1)
			player3Name = "PLAYER3";
		androidName = prefs.getString("prefUsername0", "");
		if (androidName.length() < 1)
			androidName = "ANDROID";

		// These numeric settings are stored as strings; a non-numeric value makes Integer.valueOf
		// throw. maxRounds must be at least 1 for pickRandomRound.
		maxRounds = Integer.valueOf(prefs.getString("num_of_rounds", "4"));
		opponentLevel = Integer.valueOf(prefs.getString("opp_level", "5"));
		playerCount = Integer.valueOf(prefs.getString("num_of_players", "1"));

		hideEnabled = prefs.getBoolean("hide_enabled", false);
		vowelEnabled = prefs.getBoolean("vowel_enabled", true);
		solveEnabled = prefs.getBoolean("solve_enabled", true);
		memhelpEnabled = prefs.getBoolean("memhelp_enabled", true);
		bonusEnabled = prefs.getBoolean("bonus_enabled", true);
		autoPlayEnabled = prefs.getBoolean("autoPlay_enabled", true);
		soundEnabled = prefs.getBoolean("sound_enabled", true);

		recentCategory1 = prefs.getString("cat_1", "");
		recentCategory2 = prefs.getString("cat_2", "");
		recentCategory3 = prefs.getString("cat_3", "");

		int gamesPlayed = prefs.getInt("games1",0);
		if(gamesPlayed > 0) {
			// Integer division: 4 wins in 9 games gives 44, which is below 50, so the low-level
			// threshold becomes 83.
			int winPercent = prefs.getInt("winGames1",0) * 100 / gamesPlayed;
			if(winPercent < 50)
				lowLevelThreshold += 5;
		}

		gamesPlayed = prefs.getInt("games2",0);
		if(gamesPlayed > 0) {
			int winPercent = prefs.getInt("winGames2",0) * 100 / gamesPlayed;
			if(winPercent < 50)
				midLevelThreshold += 5;
		}

		gamesPlayed = prefs.getInt("games3",0);
		if(gamesPlayed > 0) {
			int winPercent = prefs.getInt("winGames3",0) * 100 / gamesPlayed;
			if(winPercent < 50)
				highLevelThreshold += 5;
		}

		lowLevelLimit = lowLevelThreshold;
		midLevelLimit = midLevelThreshold;
		highLevelLimit = highLevelThreshold;

		currentRound = 1;
		// The bonus round is picked once per game, in 1..maxRounds.
		bonusRoundId = pickRandomRound();
	}

	/**
	 * The level bands are 9 and up, 6 to 8, and 5 or below. Each band needs the revealed
	 * percentage above its limit and no run of 9, 7 or 5 masked characters. For example, at level
	 * 5 with limit 78, 80% revealed still fails if five stars stand in a row. Short-circuiting
	 * means only the matching band recomputes revealedPercent.
	 */
	boolean canAttemptSolve() {
		if ((opponentLevel >= 9 && updateRevealedPercent() > highLevelLimit && !revealedWord.contains("*********"))
			|| (opponentLevel > 5 && opponentLevel < 9 && updateRevealedPercent() > midLevelLimit && !revealedWord.contains("*******"))
			|| (opponentLevel <= 5 && updateRevealedPercent() > lowLevelLimit && !revealedWord.contains("*****")))
			return true;

		return false;
	}


	/**
	 * Parses the raw XML again on each attempt and loops until the word has 8 to 22 consonants and
	 * passes the month rule. Any exception logs and returns early, which skips the mask,
	 * extraLetters and the recent-category updates.
	 */
	void loadNewPuzzle() {
		boolean validPuzzle = false;

		while (!validPuzzle) {
			try {
				Log.v(logTag, "ready to choose category...");
				InputStream inputStream = context.getResources().openRawResource(R.raw.p1);

				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				Document doc = builder.parse(inputStream, null);
				NodeList nodeList = doc.getDocumentElement().getChildNodes();
				int totalCategories = nodeList.getLength();

				int countCategories = 0;
				for(int k = 0; k < totalCategories; k++) {
					if(nodeList.item(k).getNodeType() == Node.ELEMENT_NODE) {
						countCategories++;
					}
				}

				Log.d(logTag,"number of different categories: " + countCategories);

				int groupCategories = 0;
				for(int k = 0; k < countCategories; k++) {
					// Category tags must run from c0 to cN-1, where N is the element count found
					// above. The first node of each tag carries the name "n"; the rest carry words
					// in "v".
					Element categoryElement = (Element) doc.getElementsByTagName("c"+k).item(0);
					if (categoryElement.getAttribute("n").startsWith("GROUP")) {
						groupCategories++;
					}
				}
				Log.d(logTag,"number of different group categories: " + groupCategories);

				ArrayList<String> pool = new ArrayList<>();
				List<String> list2 = new ArrayList<>();

				int multiplier = 1;
				for(int k = 0; k < countCategories; k++) {
					nodeList = doc.getElementsByTagName("c"+k);
					multiplier = 1;
					Element categoryElement = (Element) nodeList.item(0);
					if (categoryElement.getAttribute("n").startsWith("GROUP")) multiplier=3;
					// A category gets one pool entry per word node after its header, divided by 3
					// for groups. With a header plus 9 words (10 nodes), a plain category gets 9
					// entries; a group gets 10/3 = 3 and, since the loop starts at 1, 2 entries.
					for(int i = 1; i < nodeList.getLength() / multiplier; i++) {
						pool.add("c"+k);
					}
				}

				Log.d(logTag,"pool (" + pool.size() + "): "+pool.toString());
				Collections.shuffle(pool, new Random());

				String categoryTag = pool.get(categoryRandom.nextInt(pool.size()));
				nodeList = doc.getElementsByTagName(categoryTag);
				category = ((Element) nodeList.item(0)).getAttribute("n");
				// group names are compared without their "GROUP " prefix, as they are stored
				String storedName = category.startsWith("GROUP") ? category.substring(6) : category;

				while (storedName.equals(recentCategory1) || storedName.equals(recentCategory2) || storedName.equals(recentCategory3)) {
					categoryTag = pool.get(categoryRandom.nextInt(pool.size()));
					nodeList = doc.getElementsByTagName(categoryTag);
					category = ((Element) nodeList.item(0)).getAttribute("n");
					storedName = category.startsWith("GROUP") ? category.substring(6) : category;
				}

				Log.d(logTag, "category..."+categoryTag);

				if (category.startsWith("GROUP")) {
					for (int j = 1; j < nodeList.getLength(); j++) {
						Element element = (Element) nodeList.item(j);
						list2.add(element.getAttribute("v"));
					}
					Collections.shuffle(list2, new Random());
					// A group puzzle joins three different shuffled words with '$', so a group
					// needs at least three word nodes.
					hiddenWord = list2.get(0) + "$" + list2.get(1) + "$" + list2.get(2);
				} else {
					for (int j = 1; j < nodeList.getLength(); j++) {
						Element element = (Element) nodeList.item(j);
						list2.add(element.getAttribute("v"));
					}
					Collections.shuffle(list2, new Random());
					hiddenWord = list2.get(wordRandom.nextInt(list2.size()));
				}
				inputStream.close();
			} catch (Throwable t) {
				Log.e(logTag, t.toString());
				return;
			}
			// Normalize apostrophes, drop a trailing period and convert to uppercase
			String sanitized = hiddenWord
					.trim()
					.replace("’", "'")
					.replace("`", "'")
					.replace("‘", "'");
			// The length check keeps a lone "." as it is instead of emptying it.
			if (sanitized.endsWith(".") && sanitized.length() > 1) {
				sanitized = sanitized.substring(0, sanitized.length() - 1);
			}
			hiddenWord = sanitized.toUpperCase();
			Log.v(logTag, hiddenWord);

			// Accept only words with 8 to 22 consonants, else try next word
			int wordConsonantLength = 0;
			String tempString;

			// Only the consonant list counts. For example, "HELLO WORLD" has H, L, L, W, R, L, D,
			// which is 7, so it is rejected.
			for (int j = 0; j < hiddenWord.length(); j++) {
				tempString = String.valueOf(hiddenWord.charAt(j));
				if (consonants.contains(tempString))
					wordConsonantLength++;
			}
			if (wordConsonantLength > 7 && wordConsonantLength < 23) {
				validPuzzle = true;
			}

			// Christmas puzzles are only chosen in December
			Date currentTime = Calendar.getInstance().getTime();
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat("MM");
			String currentDate = sdf.format(currentTime);

			if (category.equals("ΧΡΙΣΤΟΥΓΕΝΝΑ") && !currentDate.equals("12"))
				validPuzzle = false;
		}

		// The prefix is stripped only after the loop, so the checks above saw the full name.
		if (category.startsWith("GROUP"))
			category = category.substring(6);

		// Shifts the recent-category list and saves it with apply, which is asynchronous; the next
		// WheelGame reads it in its constructor.
		recentCategory3 = recentCategory2;
		recentCategory2 = recentCategory1;
		recentCategory1 = category;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("cat_1", recentCategory1);
		editor.putString("cat_2", recentCategory2);
		editor.putString("cat_3", recentCategory3);
		editor.apply();

		// Only A to Z become '*'. Spaces, '$' and punctuation stay visible and count as revealed
		// in updateRevealedPercent.
		revealedWord = hiddenWord.replaceAll("[A-Z]", "*");
		guessedLetters = "";
		extraLetters = "";

		// Number of letters absent from the puzzle to collect per level
		int maxConsonants = 2;
		int maxVowels;

		// Levels other than 5, 7 and 9 take the default of 5 consonants and 3 vowels; level 9
		// collects up to 8 consonants and 4 vowels absent from the word.
		switch (opponentLevel) {
			case 5:
				maxVowels = 2;
				break;
			case 7:
				maxConsonants = 5;
				maxVowels = 3;
				break;
			case 9:
				maxConsonants = 8;
				maxVowels = 4;
				break;
			default:
				revealedWord = hiddenWord.replaceAll("[A-Z]", "*");
				maxConsonants = 5;
				maxVowels = 3;
		}

		// Collect letters that do not occur in the puzzle, up to the level's limit
		int tempConsonants = 1;
		// The counter starts at 1, so the loop stops once maxConsonants letters have been added.
		// Scanning runs from the end of the list, so absent letters such as Z, Y, X are taken
		// first.
		for (int i = (consonants.length()-1); i >= 0; i--) {
			if (!hiddenWord.contains(String.valueOf(consonants.charAt(i)))) {
				extraLetters += String.valueOf(consonants.charAt(i));
				tempConsonants++;
			}
			if (tempConsonants > maxConsonants) {
				break;
			}
		}

		// Same scheme for vowels: starting from U backwards, up to maxVowels vowels absent from
		// the word are added.
		int tempVowels = 1;
		for (int i = (vowels.length()-1); i >= 0; i--) {
			if (!hiddenWord.contains(String.valueOf(vowels.charAt(i)))) {
				extraLetters += String.valueOf(vowels.charAt(i));
				tempVowels++;
			}
			if (tempVowels > maxVowels) {
				break;
			}
		}

		Log.v(logTag, "wordHidden=" + hiddenWord);
		Log.d(logTag, "wordRevealed=" + revealedWord);
	}

	/**
	 * The puzzle counts as solved when no masked position holds a consonant, so hidden vowels and
	 * other characters do not block it.
	 */
	boolean isSolved() {
		for (int j = 0; j < revealedWord.length(); j++) {
			if (revealedWord.charAt(j) == '*' && consonants.contains(String.valueOf(hiddenWord.charAt(j)))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Every non-'*' position counts as revealed, separators included.
	 */
	int updateRevealedPercent() {
		int revealedLetters = 0;
		for (int j = 0; j < revealedWord.length(); j++) {
			if (revealedWord.charAt(j) != '*')
				revealedLetters++;
		}
		// Integer percentage, also kept in revealedPercent: 9 of 12 positions shown gives 75.
		revealedPercent = (revealedLetters  * 100) / revealedWord.length();
		Log.d(logTag, "%revealed letters% = " + revealedPercent);
		return revealedPercent;
	}

	int pickRandomRound() {
		// nextInt(maxRounds) yields 0..maxRounds-1, so adding 1 gives 1..maxRounds.
		int randomRound = new Random().nextInt(maxRounds);
		return (randomRound + 1);
	}

	/**
	 * Stops at the first masked position that holds a vowel.
	 */
	boolean hasHiddenVowel() {
		boolean hasVowel = false;
		for (int j = 0; j < revealedWord.length(); j++) {
			if (revealedWord.charAt(j) == '*' && vowels.contains(String.valueOf(hiddenWord.charAt(j)))) {
				hasVowel = true;
				break;
			}
		}
		return hasVowel;
	}
}
