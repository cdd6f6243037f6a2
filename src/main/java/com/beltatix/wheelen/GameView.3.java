package com.beltatix.wheelen;


import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameView extends View {

  static final String TAG = AdConsent.logTag;
  final int[] wheelValues;

  volatile boolean running = false;
  Handler uiHandler = new Handler();
  AnimatorSet animator;
  boolean muted;
  boolean flipping;
  boolean autoPlay;
  int roundNumber;
  boolean animating;

  SoundEffects soundPlayer;
  GameActivity activity;
  int screenWidth;
  private Matrix matrix = new Matrix();

  Random phraseRandom;
  Random categoryRandom;
  Random giftRandom;
  VelocityTracker velocityTracker = null;
  float swipeDistance = 0f;

  TurnState currentPlayer;

  GameEngine messageBanner;

  GameSettings puzzle;

  Scoreboard wheel;

  String category, guessedWord, hiddenWord, lastLetter;
  String message;
  String consonants;
  String vowels;
  char guessedLetter;

  int bankOne;
  /**
   * tileGrid and letterGrid are read as 5 rows by 14 columns, and every letterGrid cell must be
   * non-null.
   */
  Bitmap tileGrid[][];
  String letterGrid[][];
  Bitmap backdrop;// image of the current round gift

  private Bitmap backgroundBitmap3;
  private Bitmap tileA;
  private Bitmap tileB;
  private Bitmap tileC;
  private Bitmap tileD;
  private Bitmap dollarBitmap;
  private Bitmap emptyBitmap;
  private Bitmap tileG;
  private Bitmap tileH;
  private Bitmap tileI;
  private Bitmap tileJ;
  private Bitmap tileK;
  private Bitmap tileL;
  private Bitmap tileM;
  private Bitmap tileN;
  private Bitmap tileO;
  private Bitmap tileP;
  private Bitmap tileQ;
  private Bitmap tileR;
  private Bitmap tileS;
  private Bitmap tileT;
  private Bitmap tileU;
  private Bitmap tileV;
  private Bitmap tileW;
  private Bitmap tileX;
  private Bitmap tileY;
  private Bitmap tileZ;
  Bitmap giftImage99;
  Bitmap bufferBitmap;
  Bitmap backgroundBitmap2;
  Bitmap arrowBitmap;
  Bitmap backBuffer2;


  // --- reveal a specific letter on the game board ---
  private boolean revealLetter(char letter) {
    for (int y = 0; y < 5; y++) {
      for (int x = 0; x < 14; x++) {
        // Only the first matching cell is revealed per call, and it is then set to "!" so it no
        // longer matches; revealing every occurrence takes one call per occurrence.
        if (letterGrid[y][x].contains(String.valueOf(letter))) {
          letterGrid[y][x] = "!"; // character revealed!
          switch (letter) {
            case 'A':
              tileGrid[y][x] = tileA;
              break;
            case 'B':
              tileGrid[y][x] = tileB;
              break;
            case 'C':
              tileGrid[y][x] = tileC;
              break;
            case 'D':
              tileGrid[y][x] = tileD;
              break;
            case 'E':
              tileGrid[y][x] = dollarBitmap;
              break;
            case 'F':
              tileGrid[y][x] = emptyBitmap;
              break;
            case 'G':
              tileGrid[y][x] = tileG;
              break;
            case 'H':
              tileGrid[y][x] = tileH;
              break;
            case 'I':
              tileGrid[y][x] = tileI;
              break;
            case 'J':
              tileGrid[y][x] = tileJ;
              break;
            case 'K':
              tileGrid[y][x] = tileK;
              break;
            case 'L':
              tileGrid[y][x] = tileL;
              break;
            case 'M':
              tileGrid[y][x] = tileM;
              break;
            case 'N':
              tileGrid[y][x] = tileN;
              break;
            case 'O':
              tileGrid[y][x] = tileO;
              break;
            case 'P':
              tileGrid[y][x] = tileP;
              break;
            case 'Q':
              tileGrid[y][x] = tileQ;
              break;
            case 'R':
              tileGrid[y][x] = tileR;
              break;
            case 'S':
              tileGrid[y][x] = tileS;
              break;
            case 'T':
              tileGrid[y][x] = tileT;
              break;
            case 'U':
              tileGrid[y][x] = tileU;
              break;
            case 'V':
              tileGrid[y][x] = tileV;
              break;
            case 'W':
              tileGrid[y][x] = tileW;
              break;
            case 'X':
              tileGrid[y][x] = tileX;
              break;
            case 'Y':
              tileGrid[y][x] = tileY;
              break;
            case 'Z':
              tileGrid[y][x] = tileZ;
              break;
            default:
              // Characters outside A-Z get backgroundBitmap3.
              tileGrid[y][x] = backgroundBitmap3;
              break;
          }
          return true;
        }
      }
    }
    return false;// not found!
  }

  // --- tries to randomly pick a category (from the catalogue resource)
  // and a phrase to solve ---
  private void getRandomWord() {
    String categoryPrev = "";
    boolean found = false;
    if ((category != null) && (category.length() > 0)) {
      categoryPrev = category;
    }
    // The resource is parsed again on every pass until a phrase with the required consonant count
    // comes up.
    while (!found) {
      try {
        Log.v(TAG, "ready to choose category...");
        InputStream inStr = getResources().openRawResource(R.raw.p1);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStr, null);
        Element catalogue = document.getDocumentElement();
        NodeList nodeList = catalogue.getChildNodes();
        int length = nodeList.getLength();
        int size = 0;
        // get the number of the different categories
        for (int i = 0; i < length; i++) {
          Node node = nodeList.item(i);
          if (node.getNodeType() == Node.ELEMENT_NODE) {
            size++;
          }
        }
        Log.d(TAG, "number of different categories: " + size);
        // count the group categories
        int bonus = 0;
        for (int i = 0; i < size; i++) {
          NodeList categoryNodes = document.getElementsByTagName("c" + i);
          Element categoryQuestiones = (Element) categoryNodes.item(0);
          String categoryQuestion = categoryQuestiones.getAttribute("n");
          if (categoryQuestion.startsWith("GROUP")) {
            bonus++;
          }
        }
        Log.d(TAG, "number of different group categories: " + bonus);
        // create a pool of category tags, each weighted by its number of entries
        // (group entries count a third)
        List<String> pool = new ArrayList<>();
        for (int i = 0; i < size; i++) {
          NodeList nodes = document.getElementsByTagName("c" + i);
          int inc = 0;
          String categoryPick = ((Element) nodes.item(0)).getAttribute("n");
          if (categoryPick.startsWith("GROUP")) {
            inc = 3;
          } else {
            inc = 1;
          }
          // The first node of each tag carries the "n" name, so entries start at 1; a regular tag
          // with 5 nodes adds 4 pool slots, and a group tag with 10 nodes adds 10/3 - 1 = 2.
          for (int j = 1; j < (nodes.getLength() / inc); j++) {
            pool.add("c" + i);
          }
        }
        Log.d(TAG, "pool (" + pool.size() + "): " + pool.toString());
        Collections.shuffle(pool, new Random());
        // An empty pool makes nextInt throw, which the catch below turns into a silent return.
        String element = pool.get(categoryRandom.nextInt(pool.size()));
        NodeList nodeListItems = document.getElementsByTagName(element);
        Element questiones = (Element) nodeListItems.item(0);
        category = questiones.getAttribute("n");
        // group names are compared without their "GROUP " prefix
        String categoryName = category.startsWith("GROUP") ? category.substring(6) : category;
        // tries to ensure that the picked question (regular or group) is not the same
        // with the previous round
        while (categoryPrev.equals(categoryName)) {
          element = pool.get(categoryRandom.nextInt(pool.size()));
          nodeListItems = document.getElementsByTagName(element);
          questiones = (Element) nodeListItems.item(0);
          category = questiones.getAttribute("n");
          categoryName = category.startsWith("GROUP") ? category.substring(6) : category;
        }
        Log.d(TAG, "category..." + element);
        // finally get the "value" attribute - 3 sub-questions with group or one with all other games
        if (category.startsWith("GROUP")) {
          List<String> listGroup = new ArrayList<>();
          for (int i = 1; i < nodeListItems.getLength(); i++) {
            questiones = (Element) nodeListItems.item(i);
            // store the "value" attributes into a list to be shuffled
            listGroup.add(questiones.getAttribute("v"));
          }
          Collections.shuffle(listGroup, new Random());
          // pick the three shuffled value attributes (sub questions)
          guessedWord = listGroup.get(0) + "$" + listGroup.get(1) + "$" + listGroup.get(2);
        } else {
          List<String> letters = new ArrayList<>();
          for (int i = 1; i < nodeListItems.getLength(); i++) {
            questiones = (Element) nodeListItems.item(i);
            // store the "value" attributes into a list to be shuffled
            letters.add(questiones.getAttribute("v"));
          }
          Collections.shuffle(letters, new Random());
          guessedWord = letters.get(phraseRandom.nextInt(letters.size()));
        }
        inStr.close();
      }
      catch (final Throwable e) {
        Log.e(TAG, e.toString());
        return;
      }
      // This runs before toUpperCase, so these characters are folded while still lowercase; the
      // quote variants all become a plain apostrophe.
      String phrase = guessedWord.trim().replace("\u0390", "\u03ca").replace("\u03b0", "\u03cb")
          .replace("\u03c2", "\u03c3").replace("\u2019", "'").replace("`", "'").replace("\u2018", "'");
      // Only one trailing period is dropped, and a phrase that is just "." is kept.
      if (phrase.endsWith(".") && phrase.length() > 1) {
        phrase = phrase.substring(0, (phrase.length() - 1));
      }
      guessedWord = phrase.toUpperCase();
      Log.v(TAG, guessedWord);
      // removes all accents of the previously uppercased phrase
      guessedWord = guessedWord.replace("\u0386", "\u0391").replace("\u0388", "\u0395").replace("\u0389", "\u0397")
          .replace("\u038a", "\u0399").replace("\u03aa", "\u0399").replace("\u038c", "\u039f")
          .replace("\u038e", "\u03a5").replace("\u03ab", "\u03a5").replace("\u038f", "\u03a9");
      // count the consonants of the phrase
      int consonantsNumber = 0;
      for (int i = 0; i < guessedWord.length(); i++) {
        if (consonants.contains(String.valueOf(guessedWord.charAt(i)))) {
          consonantsNumber++;
        }
      }
      // accept only phrases with 9 to 18 consonants
      if ((consonantsNumber > 8) && (consonantsNumber < 19)) {
        found = true;
      }
    }
    if (category.startsWith("GROUP")) {
      category = category.substring(6);
    }
    // Only ASCII A-Z are masked; every other character, including the "$" between group phrases,
    // stays as is.
    hiddenWord = guessedWord.replaceAll("[A-Z]", "*");
    // Both counters start at 1, so the consonant loop stops after 7 letters and the vowel loop
    // after 2.
    int counter = 1, originalNumber = 1;
    lastLetter = "";

    // gather the last (in sequence) consonants missing from the phrase
    // (7 characters maximum)...
    for (int section = consonants.length() - 1; section >= 0; section--) {
      if (!guessedWord.contains(String.valueOf(consonants.charAt(section)))) {
        lastLetter += consonants.charAt(section);
        counter++;
      }
      if (counter > 7) {
        break;
      }
    }

    // gather the last (in sequence) VOWELS missing from the phrase (up to 2 vowels maximum)...
    for (int section = vowels.length() - 1; section >= 0; section--) {
      if (!guessedWord.contains(String.valueOf(vowels.charAt(section)))) {
        lastLetter += vowels.charAt(section);
        originalNumber++;
      }
      if (originalNumber > 2) {
        break;
      }
    }
    Log.v(TAG, "wordHidden=" + guessedWord);
    Log.d(TAG, "wordRevealed=" + hiddenWord);
    message = "ROUND: " + roundNumber + "/0";
  }

  // ------------------------------------------------------------
  // --- pick a random gift value and set its image ---
  // ------------------------------------------------------------
  private int getRoundGift() {
    // Values 0 to 4 are equally likely; 0 falls to the default gift of 99.
    int index = giftRandom.nextInt(5);
    switch (index) {
      case 1:
        backdrop = bufferBitmap;
        index = 199;
        break;
      case 2:
        backdrop = backgroundBitmap2;
        index = 299;
        break;
      case 3:
        backdrop = arrowBitmap;
        index = 149;
        break;
      case 4:
        backdrop = backBuffer2;
        index = 249;
        break;
      default:
        backdrop = giftImage99;
        index = 99;
        break;
    }
    return index;// returns the gift value
  }

  // --- return the wheel value at the current wheel position ---
  private int getWheelResult() {
    // bankOne must index into wheelValues.
    return wheelValues[bankOne];
  }

  // --- check whether enough of the phrase is revealed for the opponent's level to solve it
  private boolean canSolve() {
    // Each tier needs both a revealed share above its limit and no run of hidden letters as long
    // as its pattern: 9 for level 9 and up, 7 for levels 6 to 8, 5 for level 5 and below.
    if (puzzle.opponentLevel >= 9 && puzzle.updateRevealedPercent() > puzzle.highLevelLimit
        && !puzzle.revealedWord.contains("*********")) {
      return true;
    }
    if ((puzzle.opponentLevel > 5 && puzzle.opponentLevel < 9) && puzzle.updateRevealedPercent() > puzzle.midLevelLimit
        && !puzzle.revealedWord.contains("*******")) {
      return true;
    }
    return puzzle.opponentLevel <= 5
        && puzzle.updateRevealedPercent() > puzzle.lowLevelLimit && !puzzle.revealedWord.contains("*****");
  }

  // --- computer picks a letter and the board is updated ---
  private void computerGuess() {
    // The last argument is false only in the Vowel phase.
    guessedLetter = (currentPlayer.phase == TurnState.ActionType.Vowel) ?
        currentPlayer.pickLetter(puzzle.hiddenWord, puzzle.revealedWord, puzzle.extraLetters, false) :
          currentPlayer.pickLetter(puzzle.hiddenWord, puzzle.revealedWord, puzzle.extraLetters, true);
    // The letter is recorded before it is checked, so it is stored whether it turns out right or
    // wrong.
    puzzle.extraLetters += guessedLetter;
    puzzle.guessedLetters += guessedLetter;
    Log.d(TAG, "lettersPassed: " + puzzle.extraLetters);
    // a stop on position 23 grants an extra turn
    if ((wheel.stepCount > 0) && (wheel.position == 23)) {
      currentPlayer.score += 1;
    }
    // correct guess => reveal the letter and add the wheel value for each occurrence...
    if (puzzle.hiddenWord.contains(String.valueOf(guessedLetter)) && !puzzle.revealedWord
        .contains(String.valueOf(guessedLetter))) {
      Log.d(TAG, "***** computer guessed correct letter: " + guessedLetter);
      // On a -100 stop, at level 6 or higher and on a coin flip, the last consonant in
      // puzzle.consonants that is neither in the phrase nor already passed is added to the passed
      // letters.
      if (wheel.stepCount == -100 && new Random().nextBoolean() && puzzle.opponentLevel > 5) {
        char pickedConsonant;
        for (int i = puzzle.consonants.length() - 1; i >= 0; i--) {
          if (!puzzle.hiddenWord.contains(String.valueOf(puzzle.consonants.charAt(i))) &&
              !puzzle.extraLetters.contains(String.valueOf(puzzle.consonants.charAt(i)))) {
            pickedConsonant = puzzle.consonants.charAt(i);
            puzzle.extraLetters += String.valueOf(pickedConsonant);
            break;
          }
        }
        Log.d(TAG, "lettersPassed: " + puzzle.extraLetters);
      }
      StringBuilder sbTemp = new StringBuilder(puzzle.revealedWord);
      int countChar = 0;
      for (int i = 0; i < puzzle.hiddenWord.length(); i++) {
        if (puzzle.hiddenWord.charAt(i) == guessedLetter) {
          sbTemp.setCharAt(i, guessedLetter);
          countChar++;
          // The wheel value is added once per occurrence: 3 matches on a 500 stop add 1500, while
          // non-positive stops add nothing.
          if (wheel.stepCount > 0) {
            currentPlayer.turn += wheel.stepCount;
          }
        }
      }
      puzzle.revealedWord = sbTemp.toString();
      Log.d(TAG, "wordRevealed: " + puzzle.revealedWord);
      // Each posted reveal uncovers one more cell, 700 ms apart: with 3 occurrences they run at
      // 700, 1400 and 2100 ms.
      for (int a = 1; a <= countChar; a++) {
        Thread timer = new Thread() {
          public void run() {
            try {
              soundPlayer.playSound(R.raw.correct_letter);
              revealLetter(guessedLetter);
              invalidate();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        };
        uiHandler.postDelayed(timer, (700 * a));
      }
      Thread message = new Thread() {
        public void run() {
          try {
            messageBanner.showToast(("*" + guessedLetter + "* CORRECT!"), GameEngine.ToastType.OK);
            // correct guess on position 13 with attempts left
            if ((wheel.stepCount > 0) && (wheel.position == 13) && (puzzle.attempts > 0)) {
              currentPlayer.roundScore = puzzle.attempts;
              currentPlayer.turn += puzzle.attempts;
              showGiftDialog();
            }
            // correct guess on position 14 with bonus points
            else if ((wheel.stepCount > 0) && (wheel.position == 14)
                && (puzzle.bonusPoints > 0)) {
              showExtraDialog();
            } else if (puzzle.revealedWord.equals(puzzle.hiddenWord)) {
              invalidate();
              showEndRoundDialog();
            }
            // normal case guess - keep on playing
            else {
              updateTurnStates();
              maybeComputerTouch();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };
      // Posted after the last reveal with the same delay, so on this handler it runs after that
      // reveal; both run on uiHandler's thread and the Thread objects are never started.
      uiHandler.postDelayed(message, countChar * 700);
    }
    // wrong letter => an extra turn is used up or the turn passes
    else {
      Log.d(TAG, "computer guessed wrong letter: " + guessedLetter);
      // On a wrong letter the outcome is applied after 700 ms, matching the pace of a single
      // reveal.
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          soundPlayer.playSound(R.raw.wrong_letter);
          if (currentPlayer.score > 0) {
            messageBanner.showToast(("*" + guessedLetter + "* WRONG - PLAY AGAIN!"), GameEngine.ToastType.EXTRA);
            currentPlayer.score--;
          } else {
            messageBanner.showToast(("*" + guessedLetter + "* WRONG!"), GameEngine.ToastType.WRONG);
            advanceToNextPlayer();
          }
          updateTurnStates();
          maybeComputerTouch();
        }
      }, 700);
    }
  }

  // --- on a -100 stop the computer pays 100, then it guesses a letter ---
  private void computerTurn() {
    // The 100 is deducted before the guess, whatever the guess turns out to be.
    if (wheel.stepCount == -100) {
      currentPlayer.turn -= 100;
    }
    computerGuess();
  }

  // --- tries to solve the puzzle; a wrong try costs the turn and lowers the solve limits ---
  private void playerSolve() {
	// solved correctly!
    if (canSolve()) {
      puzzle.revealedWord = puzzle.hiddenWord;
      Log.d(TAG, "wordRevealed= " + puzzle.revealedWord);
      // revealLetter uncovers one cell per call, so calling it for every letter position uncovers
      // every occurrence.
      for (int i = 0; i < puzzle.revealedWord.length(); i++) {
        char oneChar = puzzle.revealedWord.charAt(i);
        if (puzzle.consonants.contains(String.valueOf(oneChar))
            || puzzle.vowels.contains(String.valueOf(oneChar))) {
          revealLetter(oneChar);
        }
      }
      invalidate();
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
        }
      }, 2500);
      showEndRoundDialog();
    }
	// lose turn
    else {
      Log.d(TAG, "wrong guess - turn lost");
      soundPlayer.playSound(R.raw.lose_turn);
      if (currentPlayer.score > 0) {
        messageBanner.showToast("WRONG - PLAY AGAIN!", GameEngine.ToastType.EXTRA);
        currentPlayer.score--;
      } else {
        messageBanner.showToast("WRONG - NEXT PLAYER", GameEngine.ToastType.WRONG);
        // set next turn
        advanceToNextPlayer();
      }
      updateTurnStates();
      maybeComputerTouch();
      // A failed solve lowers all three limits by 5, e.g. 60 becomes 55, so each later try needs
      // less of the phrase revealed.
      puzzle.lowLevelLimit -= 5;
      puzzle.midLevelLimit -= 5;
      puzzle.highLevelLimit -= 5;
    }
  }

}
