package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AutoCompleteModel {
	
	/**
	 * The font Id used to determine width/height of the entries.
	 */	
	public int fontId = 0x00;
	
	/**
	 * Number of elements in this model (size)
	 */
	public int size = 0x00;
	
	/**
	 * Primary characters for each entry. primary member for getEntry method. Should never be null!
	 */
	public char[][] primaryChars = null;

	/**
	 * Secondary characters for each entry. Can be null, as can each of its elements.
	 */	
	public char[][] secondaryChars = null;	
	
	/**
	 * Per entry flag whether the entry is matched case sensitively
	 */
	public boolean[] caseSensitiveFlags = null; 
	
	/**
	 * Returns true if the matching engine (and primary/secondaryChars) should distinguish between
	 * a difference in case
	 * @return
	 */
	public abstract boolean isCaseSensitive();
	
	public final TokenMatcher createMatcher(){
		return new DevMatcher();
	}
	
	// state values: 1 = not ready, 2 = match available, 0 = no match
	private final class DevMatcher implements TokenMatcher {
		
		private int state = 1;
		private AutoCompleteModel model;
		private int[][] matched,	// number of matched, 0 = primary, 1 = secondary
						matchStart;	// start index of match
		private int matchRow = -1, matchCol = -1, totalSlots = 0;
		private int matchCount, mismatchCount, maxEnd;
		
		public DevMatcher(){
			super();
			
			// initial init of state
			state = 1;
			matchRow = -1; matchCol = -1; totalSlots = 0;
			
			// get model
			model = AutoCompleteModel.this;
			
			// get how many 'matches' are needed (number of primary + secondary chars)
			int cnt = model.size;
			matched = new int[cnt][2];
			matchStart = new int[cnt][2];
			for (int i = 0; i < cnt; i ++) {
				// Counts only non-null entries. primaryChars elements are still read without a
				// null check in lookup.
				if (model.primaryChars[i] != null) {
					totalSlots ++;
				}
				if (model.secondaryChars != null && model.secondaryChars[i] != null) {
					totalSlots ++;
				}
			}
			
			// init matches
			close();
		}

		public final Drawable getSource() {
			if (state == 2) {
				int start = matchStart[matchRow][matchCol];
				// use original data for its length (instead of token length)
				char[][] data = (matchCol == 0) ? model.primaryChars : model.secondaryChars;
				// Length comes from the entry itself, so the token spans the whole entry.
				return new CompletionToken(model, matchRow, start, data[matchRow].length);
			}
			return null;
		}

		public final int lookup(String str, int index) {			
			if (state == 1) {
				char chr = str.charAt(index);
				boolean separator = StringUtil.isSeparator(chr);
				boolean end = index == (str.length() - 1);
				mismatchCount = 0;
				matchCount = 0;
				maxEnd = -1;
				// match substring chars against all primary and secondary strings
				matchChars (chr, index, model.primaryChars, 0);
				matchChars (chr, index, model.secondaryChars, 1);				
				// if a full match,
				// or if index is beyond previous match,
				// or if a separator is found
				// or if at the end, then we are considered ready
				if (matchCount > 0 && (mismatchCount + matchCount == totalSlots
						|| (maxEnd >= 0 && maxEnd < index) || separator || end)) {
					// select one with most matches
					int max = 0, cnt = model.size;
					for (int i = 0; i < cnt; i ++) {
						if (matched[i][0] == model.primaryChars[i].length) {
							// Picks the longest complete entry. Because of >=, ties go to the
							// later entry, and a secondary entry beats a primary of equal length.
							if (model.primaryChars[i].length >= max) {
								matchRow = i;
								matchCol = 0;
								max = model.primaryChars[i].length;
							}
						}
					}
					if (model.secondaryChars != null) {					
						for (int i = 0; i < cnt; i ++) {
							if (model.secondaryChars[i] != null && 
									matched[i][1] == model.secondaryChars[i].length) {
								if (model.secondaryChars[i].length >= max) {
									matchRow = i;
									matchCol = 1;
									max = model.secondaryChars[i].length;
								}
							}
						}
					}
					state = 2;
				}
				// A separator with no complete match ends matching with state 0.
				if (state == 1 && separator) {
					// reset matching
					state = 0;
				}
			}
			return state;
		}
		
		// match chars sequentially in array while taking note of mismatches
		private void matchChars (char c, int index, char[][] data, int fld) {
			if (data == null) {
				return;
			}
			int cnt = model.size;
			boolean sens = model.isCaseSensitive();
			char upper = Character.toUpperCase(c);
			for (int i = 0; i < cnt; i ++) {
				int match = matched[i][fld];
				if (data[i] == null) {
					continue;
				}
				if (match < data[i].length) {
					// prep data chars for compare. case adjust if case insensitive
					char d = data[i][match];
					char typed = c, stored;
					// Comparison ignores case when the model is case-insensitive or the entry's
					// flag is false.
					boolean fold = !sens || (model.caseSensitiveFlags != null && !model.caseSensitiveFlags[i]);
					if (fold) {
						typed = upper;
						stored = d;
						stored = Character.toUpperCase(stored);
					} else {
						typed = c;
						stored = d;
					}
					if (typed == stored) {
						if (match == 0) {
							matchStart[i][fld] = index;
						}
						// on match, increment match count. 
						matched[i][fld] ++;
						if (matched[i][fld] == data[i].length) {
							matchCount ++;
							maxEnd = Math.max(maxEnd, matchStart[i][fld] + data[i].length - 1);
						}
					} else {
						// reset for potential new match starting at next index
						if (typed == (fold ? Character.toUpperCase(data[i][0]) : data[i][0])) {
							matched[i][fld] = 1;
							matchStart[i][fld] = index;
							mismatchCount ++;
						} else {
							matched[i][fld] = 0;
							mismatchCount ++;
						}
					}
				} else {
					// An already complete entry counts as matched again on every later character.
					matchCount ++;
					maxEnd = Math.max(maxEnd, matchStart[i][fld] + data[i].length - 1);
				}
			}
		}
		
		public final int getCount() {
			return state;
		}
		
		/**
		 * Resets counts and starts so that the next lookup begins fresh. matchCol is left as is
		 * and is only read in state 2.
		 */
		public final void close () {
			int cnt = model.size;
			for (int i = 0; i < cnt; i ++) {
				matched[i][0] = 0;
				matched[i][1] = 0;
				matchStart[i][0] = -1;
				matchStart[i][1] = -1;
			}	
			state = 1;
			matchRow = -1;
		}
	}
	
	/**
	 * Returns string representation of entry at index. Primary is always used.
	 * @param index index into character array
	 * @return string of characters at the array index
	 */
	public final String getEntry(final int index) {
		String entry = null;
		// Returns null for an index outside 0 to size - 1.
		if (index >= 0 && index < size) {
			entry = new String(primaryChars[index]);
		}
		return entry;
	}

	public final int getWidth() {
		return Bootstrap.getInstance().getImageWidth(fontId);
	}
	
	public final int getHeight() {
		return Bootstrap.getInstance().getImageHeight(fontId);
	}
	
	public final int getPaddingX() {
		return 4;
	}	
	
	public final int getPaddingY() {
		return 2;
	}

	public final void paint(final Graphics graphics, final int color, int x, int y) {
		Picture image = Bootstrap.getInstance().getImage(fontId);
		if (image != null) {
			image.setColor(color);
			image.draw(graphics, x, y);
		}
	}
}
