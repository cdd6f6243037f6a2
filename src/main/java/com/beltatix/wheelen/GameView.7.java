package com.beltatix.wheelen;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;

public class GameView extends View {

	GameActivity activity;
	Context context;

	ToastMessage messageBanner;
	SoundEffects soundPlayer;

	Handler uiHandler = new Handler();
	Handler delayHandler;
	VelocityTracker velocityTracker = null;
	boolean touching;

	int screenWidth2;
    int boardY;
    float screenDensity;
	String displayText;

	static final String logTag = AppConstants.logTag;
	WheelGame puzzle;
	Dialog dialog;

	TurnState firstPlayer;
	TurnState player2;
	TurnState player3;
	TurnState currentPlayer;

    private Bitmap tileA;
    private Bitmap tileB;
    private Bitmap tileH;
    private Bitmap tileI;
    private Bitmap tileJ;
    private Bitmap tileK;

	// offscreen images / buffers
	private Bitmap tileImg;
	private Bitmap wheelImg;
	private Bitmap dollarImg;
	private Bitmap emptyImg;
	Bitmap bgImg2;
	Bitmap bufferImg;


	// player selects letter in dialog for solving puzzle
	char guessedChar;
	int prevLetters;
	StringBuilder currentBuf;
	ArrayList<Character> guessedArray;

	private void showSolveDialog () {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_solve_puzzle);
		dialog.getWindow().setBackgroundDrawableResource(R.color.letterDialog1);
		dialog.setCanceledOnTouchOutside(false); // prevent dialog from closing when touching outside of dialog
		dialog.setCancelable(false);

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Acting only on an uncanceled ACTION_UP makes one back press open the quit dialog
				// once. Returning true consumes the key, so the dialog stays open.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					soundPlayer.showQuitGameDialog(context, activity.gameView);
					return true;
				}
				return false;
			}
		});

		final TextView currentPlayerTextEdit = (TextView) dialog.findViewById(R.id.textview1);

		final TextView answerTextView = new TextView(context);

		currentPlayerTextEdit.setText(currentPlayer.name);

		// Slots still hidden in wordRevealed are '*', and '$' marks a line break. The guess starts
		// from the revealed letters and only fills '*' slots.
		currentBuf = new StringBuilder(puzzle.wordRevealed);
		guessedArray = new ArrayList<Character>();

		// With hideEnabled, empty slots show as blanks instead of '*'. '$' always becomes a new
		// line.
		if (puzzle.hideEnabled)
			answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
		else
			answerTextView.setText(currentBuf.toString().replace('$','\n'));


		// -------------------------------------------------------------

		View.OnClickListener clearGuess = new OnClickListener() {
			@Override
			public void onClick(View v) {
				soundPlayer.playSound(R.raw.beep2);

				// clear the last added letter in a guess
				int dof = currentBuf.length();
				for (int i=dof-1; i>=0; i--) {
					if (currentBuf.charAt(i) != puzzle.wordRevealed.charAt(i)) {
						currentBuf.setCharAt(i, '*'); // mark slot as empty again
						// letterEntry always fills the leftmost empty slot, so the rightmost slot
						// that differs from wordRevealed holds the newest letter. Dropping the
						// last list entry keeps guessedArray the same length as the number of
						// player-filled slots. On an empty guess nothing differs and nothing is
						// removed.
						guessedArray.remove(guessedArray.size()-1);
						break;
					}
				}
				if (puzzle.hideEnabled)
					answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
				else
					answerTextView.setText(currentBuf.toString().replace('$','\n'));

			}
		};


		View.OnLongClickListener clearAllGuess = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				soundPlayer.playSound(R.raw.beep2);

				// A long press discards every entered letter by rebuilding from wordRevealed. The
				// list is replaced too, so it stays in step with the buffer.
				currentBuf = new StringBuilder(puzzle.wordRevealed);
				guessedArray = new ArrayList<Character>();
				if (puzzle.hideEnabled)
					answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
				else
					answerTextView.setText(currentBuf.toString().replace('$','\n'));
				return true;
			}
		};


		View.OnClickListener letterEntry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				soundPlayer.playSound(R.raw.beep2);

				Button letterB = (Button) v;
				String s2 = letterB.getText().toString();
				guessedChar = s2.charAt(0);

				for(int i=0; i<currentBuf.length(); i++) {
					// '*' marks an unfilled slot. Only the first one is filled per press. If none
					// is left, the press adds nothing to guessedArray.
					if(currentBuf.charAt(i) == '*') {
						guessedArray.add(guessedChar);
						currentBuf.setCharAt(i, guessedChar);
						if (puzzle.hideEnabled)
							answerTextView.setText(currentBuf.toString().replace('$','\n').replace('*',' '));
						else
							answerTextView.setText(currentBuf.toString().replace('$','\n'));
						break;
					}
				}


				// check whether every slot of the guess is filled
				boolean correctGuess = true;
				for(int i=0; i<currentBuf.length(); i++) {
					if(currentBuf.charAt(i) == '*') {
						correctGuess = false;
						break;
					}
				}


				if (correctGuess) {

					// all slots filled: check the guess

					dialog.dismiss();

					// The whole buffer is compared, including the '$' line breaks and any letters
					// already revealed. So wordRevealed and wordHidden must have the same length
					// and the same separators.
					if (currentBuf.toString().equals(puzzle.wordHidden)) {
						// solved correctly
						puzzle.wordRevealed = puzzle.wordHidden;

						Log.d(logTag, "wordRevealed= "  +  puzzle.wordRevealed);

						// Letters are revealed in the order they were typed, and repeats are
						// included.
						for ( char ch: guessedArray) {
							revealLetter (ch);
						}
						
						invalidate();

						uiHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
							}
						}, 2500);



						showEndRoundDialog();

					}
					else {
						// incorrect answer
						Log.d(logTag, "wrong guess - turn lost");
						
						soundPlayer.playSound(R.raw.lose_turn);
						
						// A positive score acts as a spare turn. Each wrong solve costs one point
						// and the same player keeps the turn. Only at zero does the turn pass.
						if (currentPlayer.score > 0) {
							// if the player still has extra rolls,
							// take one away to make up for the wrong word;
							// it's the player's turn again
							messageBanner.showToast("WRONG - PLAY AGAIN!", ToastMessage.ToastType.EXTRA);

							currentPlayer.score--;
						}
						else {

							messageBanner.showToast("WRONG - NEXT PLAYER", ToastMessage.ToastType.WRONG);
							advanceToNextPlayer();
						}

						updateTurnStates();

						maybeComputerTouch();


						// lower the level limits
						puzzle.highLevelLimit -= 5;
						puzzle.midLevelLimit  -= 5;
						puzzle.lowLevelLimit  -= 5;
					}




				}


			}
		};

		Button buttonB = (Button) dialog.findViewById(R.id.buttonB);
		Button buttonG = (Button) dialog.findViewById(R.id.buttonG);
		Button buttonD = (Button) dialog.findViewById(R.id.buttonD);
		Button buttonZ = (Button) dialog.findViewById(R.id.buttonZ);
		Button buttonU = (Button) dialog.findViewById(R.id.buttonU);
		Button buttonK = (Button) dialog.findViewById(R.id.buttonK);
		Button buttonL = (Button) dialog.findViewById(R.id.buttonL);
		Button buttonM = (Button) dialog.findViewById(R.id.buttonM);
		Button buttonN = (Button) dialog.findViewById(R.id.buttonN);
		Button buttonJ = (Button) dialog.findViewById(R.id.buttonJ);
		Button buttonP = (Button) dialog.findViewById(R.id.buttonP);
		Button buttonR = (Button) dialog.findViewById(R.id.buttonR);
		Button buttonS = (Button) dialog.findViewById(R.id.buttonS);
		Button buttonT = (Button) dialog.findViewById(R.id.buttonT);
		Button buttonF = (Button) dialog.findViewById(R.id.buttonF);
		Button buttonX = (Button) dialog.findViewById(R.id.buttonX);
		Button buttonC = (Button) dialog.findViewById(R.id.buttonC);
		Button buttonA = (Button) dialog.findViewById(R.id.buttonA);
		Button buttonE = (Button) dialog.findViewById(R.id.buttonE);
		Button buttonH = (Button) dialog.findViewById(R.id.buttonH);
		Button buttonI = (Button) dialog.findViewById(R.id.buttonI);
		Button buttonO = (Button) dialog.findViewById(R.id.buttonO);
		Button buttonY = (Button) dialog.findViewById(R.id.buttonY);
		Button buttonV = (Button) dialog.findViewById(R.id.buttonV);
		Button buttonQ = (Button) dialog.findViewById(R.id.buttonQ);
		Button buttonW = (Button) dialog.findViewById(R.id.buttonW);

		buttonB.setOnClickListener(letterEntry);
		buttonG.setOnClickListener(letterEntry);
		buttonD.setOnClickListener(letterEntry);
		buttonZ.setOnClickListener(letterEntry);
		buttonU.setOnClickListener(letterEntry);
		buttonK.setOnClickListener(letterEntry);
		buttonL.setOnClickListener(letterEntry);
		buttonM.setOnClickListener(letterEntry);
		buttonN.setOnClickListener(letterEntry);
		buttonJ.setOnClickListener(letterEntry);
		buttonP.setOnClickListener(letterEntry);
		buttonR.setOnClickListener(letterEntry);
		buttonS.setOnClickListener(letterEntry);
		buttonT.setOnClickListener(letterEntry);
		buttonF.setOnClickListener(letterEntry);
		buttonX.setOnClickListener(letterEntry);
		buttonC.setOnClickListener(letterEntry);
		buttonA.setOnClickListener(letterEntry);
		buttonE.setOnClickListener(letterEntry);
		buttonH.setOnClickListener(letterEntry);
		buttonI.setOnClickListener(letterEntry);
		buttonO.setOnClickListener(letterEntry);
		buttonY.setOnClickListener(letterEntry);
		buttonV.setOnClickListener(letterEntry);
		buttonQ.setOnClickListener(letterEntry);
		buttonW.setOnClickListener(letterEntry);

		// -------------------------------------------------------------


        if (puzzle.solvedBoard()) {
            // This list holds the 21 consonants. Vowel buttons stay enabled when solvedBoard() is
            // true.
            buttonB.setEnabled(false);
            buttonC.setEnabled(false);
            buttonD.setEnabled(false);
            buttonF.setEnabled(false);
            buttonG.setEnabled(false);
            buttonH.setEnabled(false);
            buttonJ.setEnabled(false);
            buttonK.setEnabled(false);
            buttonL.setEnabled(false);
            buttonM.setEnabled(false);
            buttonN.setEnabled(false);
            buttonP.setEnabled(false);
            buttonQ.setEnabled(false);
            buttonR.setEnabled(false);
            buttonS.setEnabled(false);
            buttonT.setEnabled(false);
            buttonV.setEnabled(false);
            buttonW.setEnabled(false);
            buttonX.setEnabled(false);
            buttonY.setEnabled(false);
            buttonZ.setEnabled(false);
        }

        // disable letters that were already guessed
        if (puzzle.memhelpEnabled) {

            for (int i = 0; i< puzzle.guessedList.length(); i++) {
				// Characters in guessedList that are not A–Z fall through to default and disable
				// nothing.
				switch (puzzle.guessedList.charAt(i)) {
                    case 'A':  buttonA.setEnabled(false); break;
                    case 'B':  buttonB.setEnabled(false); break;
                    case 'C':  buttonC.setEnabled(false); break;
                    case 'D':  buttonD.setEnabled(false); break;
                    case 'E':  buttonE.setEnabled(false); break;
                    case 'F':  buttonF.setEnabled(false); break;
                    case 'G':  buttonG.setEnabled(false); break;
                    case 'H':  buttonH.setEnabled(false); break;
                    case 'I':  buttonI.setEnabled(false); break;
                    case 'J':  buttonJ.setEnabled(false); break;
                    case 'K':  buttonK.setEnabled(false); break;
                    case 'L':  buttonL.setEnabled(false); break;
                    case 'M':  buttonM.setEnabled(false); break;
                    case 'N':  buttonN.setEnabled(false); break;
                    case 'O':  buttonO.setEnabled(false); break;
                    case 'P':  buttonP.setEnabled(false); break;
                    case 'Q':  buttonQ.setEnabled(false); break;
                    case 'R':  buttonR.setEnabled(false); break;
                    case 'S':  buttonS.setEnabled(false); break;
                    case 'T':  buttonT.setEnabled(false); break;
                    case 'U':  buttonU.setEnabled(false); break;
                    case 'V':  buttonV.setEnabled(false); break;
                    case 'W':  buttonW.setEnabled(false); break;
                    case 'X':  buttonX.setEnabled(false); break;
                    case 'Y':  buttonY.setEnabled(false); break;
                    case 'Z':  buttonZ.setEnabled(false); break;
                    default:  break;
				}
            }
        }
        
        
        // -------------------------------------------------------------

		float scale = 2.0f * screenDensity;

		TableLayout alphaTableLayout = new TableLayout(context);
		alphaTableLayout.setLayoutParams(new TableLayout.LayoutParams(4, 5));
		alphaTableLayout.setPadding((int)(2*scale), 
				(int)(2*scale), (int)(2*scale), (int)(2*scale));

		// letter size: at least 3 mm, or a twelfth of the screen width
		float maxFontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3, getResources().getDisplayMetrics());
		// screenWidth2/12 is integer division. A width of 1085 gives 90, not 90.4. The larger of
		// that and 3 mm in pixels wins.
		float letterSize = Math.max(maxFontSize, screenWidth2/12);


		// message hint row with reset button for trying again
		TableRow tableRow = new TableRow(context);
		tableRow.setGravity(Gravity.CENTER);
		TextView headerTextView = new TextView(context);
		headerTextView.setText("solve the puzzle accurately!");
		// Three quarters of the letter size, e.g. 67.5 px when letterSize is 90. Unit 0 is pixels.
		headerTextView.setTextSize(0, 3*letterSize/4);
		TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
		// One params object with span 6 is shared by the header layout, the guess text and the
		// name row. Changing it changes all three.
		tableRowParams.span = 6;
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setTextColor(Color.WHITE);
		BitmapUtils.setMargins2(headerTextView, 0, 0, 0, 1*(int)scale); 

		ImageButton undoButton = new ImageButton(context);
		undoButton.setImageResource(R.drawable.redo_button);
		// For a letterSize of 90 the undo button is 153 px square.
		int buttonDim = (int) (1.7*letterSize);

		// transparent background
		undoButton.setBackgroundResource(0);

		LinearLayout.LayoutParams undoButtonParams = new LinearLayout.LayoutParams(buttonDim, buttonDim);


		// set padding to add a margin around the image so it doesn't appear cropped
		undoButton.setPadding((int)(screenDensity*5), (int)(screenDensity*5), 
				(int)(screenDensity*5), (int)(screenDensity*5));
		undoButton.setLayoutParams(undoButtonParams);
		undoButton.setOnLongClickListener(clearAllGuess);
		// A short click removes the newest letter. A long click, handled above, clears the whole
		// guess.
		undoButton.setOnClickListener(clearGuess);
		undoButton.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout inputBufferLayout = new LinearLayout(context);
		inputBufferLayout.setOrientation(LinearLayout.HORIZONTAL);
		inputBufferLayout.setGravity(Gravity.CENTER);
		inputBufferLayout.setLayoutParams(tableRowParams);

		inputBufferLayout.addView(headerTextView);
		inputBufferLayout.addView(undoButton);

		tableRow.addView(inputBufferLayout);
		alphaTableLayout.addView(tableRow);

		// -------------------------------------------------------------

		// row showing the current guess

		TableRow phraseRow = new TableRow(context);
		phraseRow.setGravity(Gravity.CENTER);

		TextView phraseTextView = answerTextView;
		phraseTextView.setTextSize(0, letterSize);
		phraseTextView.setTypeface(Typeface.MONOSPACE);
		phraseTextView.setLayoutParams(tableRowParams);
		phraseTextView.setGravity(Gravity.CENTER);

		phraseTextView.setTextColor(getResources().getColor(R.color.gold));
		BitmapUtils.setMargins2(phraseTextView, 0, 0, 0, 1*(int)scale); // left, top, right, bottom

		phraseRow.addView(phraseTextView);
		alphaTableLayout.addView(phraseRow);



		// ------------------------------------------------------------



		// table consonants with vowels in bottom row
		int counterL = 0;
		for(int i = 0; i < 3 /*rows*/; i++) {
			TableRow tr = new TableRow(context);
			tr.setGravity(Gravity.CENTER);	
			
			for(int c = 0; c < 7 /*columns */; c++) {
				Button btnTag = new Button(context);
				// The first 21 characters are consonants and the last 5 are vowels. The 3 x 7 grid
				// uses exactly the 21 consonants, leaving counterL at 21 for the vowel row.
				// Changing the row or column counts moves letters between rows or runs past the
				// end of the string.
				char lval = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(counterL);
				btnTag.setText(lval + "");
				btnTag.setBackgroundResource(R.drawable.custom_button);

				btnTag.setTextColor(Color.WHITE);
				btnTag.setTextSize(0, letterSize);
				btnTag.setPadding(0, 0, 0, 0);
				btnTag.setOnClickListener(letterEntry);

				// Each letter button is a square of twice letterSize, e.g. 180 px for a letterSize
				// of 90.
				tr.addView(btnTag,(int)(2*letterSize),(int)(2*letterSize));

				BitmapUtils.setMargins2(btnTag, (int)(1.5*scale), 
						(int)(1.5*scale), (int)(1.5*scale), (int)(1.5*scale));

				// With memhelpEnabled, letters already in guessedList are greyed out and disabled.
				if (puzzle.memhelpEnabled && puzzle.guessedList.contains(lval+"")) {
					btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
					btnTag.setTextColor(Color.LTGRAY);
					btnTag.setEnabled(false);
				}

				// When solvedBoard() is true, only consonants are disabled, so vowels stay
				// selectable.
				if (puzzle.solvedBoard() && puzzle.consonants.contains(lval+"")) {
					btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
					btnTag.setTextColor(Color.LTGRAY);
					btnTag.setEnabled(false);
				}
				counterL++;
			}
			alphaTableLayout.addView(tr);
		}


		 // vowel row
		 TableRow tr = new TableRow(context);
		 tr.setGravity(Gravity.CENTER);	

		 for(int c = 0; c < 5 /*columns */; c++) {
			 Button btnTag = new Button(context);
			 
			 // counterL runs from 21 to 25 here, which covers the five vowels.
			 char lval = "BCDFGHJKLMNPQRSTVWXYZAEIOU".charAt(counterL);
			 btnTag.setText(lval + "");
			 btnTag.setBackgroundResource(R.drawable.custom_button);
			 btnTag.setTextColor(Color.WHITE);
			 btnTag.setTextSize(0, letterSize);
			 btnTag.setPadding(0, 0, 0, 0);
			 
			 btnTag.setOnClickListener(letterEntry);
			 
			 tr.addView(btnTag,(int)(2*letterSize),(int)(2*letterSize));
			 
			 BitmapUtils.setMargins2(btnTag, (int)(1.5*scale), 
					 (int)(1.5*scale), (int)(1.5*scale), (int)(1.5*scale));
			 
			 if (puzzle.memhelpEnabled && puzzle.guessedList.contains(lval+"")) {
				 btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
				 btnTag.setTextColor(Color.LTGRAY);
				 btnTag.setEnabled(false);
			 }
			 
			 if (puzzle.solvedBoard() && puzzle.consonants.contains(lval+"")) {
				 btnTag.setBackgroundColor(getResources().getColor(R.color.inactive));
				 btnTag.setTextColor(Color.LTGRAY);
				 btnTag.setEnabled(false);
			 }
			 counterL++;
		 }
		 alphaTableLayout.addView(tr);
		 

		// ------------------------------------------------------------

		// show who is currently solving the puzzle
		tableRow = new TableRow(context);
		tableRow.setGravity(Gravity.CENTER);
		headerTextView = new TextView(context);
		headerTextView.setText(currentPlayer.name);

		headerTextView.setTextSize(0, 2*letterSize/3);
		headerTextView.setLayoutParams(tableRowParams);
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setTextColor(Color.LTGRAY);
		tableRow.addView(headerTextView);
		alphaTableLayout.addView(tableRow);

		// ------------------------------------------------------------

		dialog.setContentView(alphaTableLayout);
		dialog.show();
	}

	
	/**
	 * Exactly one player is expected to have spun set. The turn moves 1 to 2 to 3 and back to 1,
	 * or 1 to 2 to 1 when player3 is null. If no flag is set, currentPlayer stays unchanged.
	 */
	void advanceToNextPlayer() {
		// advance to next player
		if (firstPlayer.spun) {
			currentPlayer = player2;
			firstPlayer.spun = false;
			currentPlayer.spun = true;
		}
		else if (player2.spun) {
			// With only two players, the turn wraps straight back to firstPlayer.
			if (player3 != null) {
				currentPlayer = player3;
				player2.spun = false;
				currentPlayer.spun = true;
			}
			else {
				currentPlayer = firstPlayer;
				player2.spun = false;
				firstPlayer.spun = true;
			}
		}
		else if (player3 != null && player3.spun) {
			currentPlayer = firstPlayer;
			player3.spun = false;
			firstPlayer.spun = true;
		}
		Log.d(logTag, "currentPlayer.id= " + currentPlayer.players);

	}

}
