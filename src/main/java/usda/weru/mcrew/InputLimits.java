/*
 * Classifies an entered cell value against optional hard and soft numeric bounds and an expected
 * type. The constructor turns string bounds into nullable Doubles with inclusion flags once.
 * evaluateInput(String) checks the text against the type, and for numeric types passes the parsed
 * double to evaluateInput(double). That method tests the hard bounds before the soft ones and
 * reports the outcome as a TableStatus.
 */
package usda.weru.mcrew;

public class InputLimits {
	/**
	 * Null means no bound on that side; each bound has a paired flag saying whether the bound
	 * value itself is allowed.
	 */
	private final Double absoluteMinimum;
	private final Boolean absoluteMinimumIncluded;
	private final Double absoluteMaximum;
	private final Boolean absoluteMaximumIncluded;
	private final Double recommendedMinimum;
	private final Boolean recommendedMinimumIncluded;
	private final Double recommendedMaximum;
	private final Boolean recommendedMaximumIncluded;
	private final DataType dataType;
	private final Boolean DEFAULT_INCLUSION = true;
	
	/**
	 * The codes order the statuses from OKAY (-1) up to CHOICE (3), so lessThan ranks one outcome
	 * against another; evaluateInput only ever returns OKAY, WARNSAVE or NOSAVE.
	 */
	public enum TableStatus {
		OKAY(-1),
		INIT(0),
		WARNSAVE(1),
		NOSAVE(2),
		CHOICE(3);
		
		private final int code;
		
		TableStatus(int n) {
			code = n;
		}
		public boolean lessThan(TableStatus ts) {
			return (code < ts.code);
		}
	}

	/**
	 * Float parsing is tried first, so any text Float.parseFloat accepts, including "5", comes
	 * back FLOAT; text failing it falls to the integer attempt, and anything else, such as "abc",
	 * is STRING.
	 */
	public static DataType checkType(String object) {
		try {
			Float.parseFloat(object);
			return DataType.FLOAT;
		} catch (NumberFormatException f) {
			try {
				Integer.parseInt(object);
				return DataType.INTEGER;
			} catch (NumberFormatException i) {
				return DataType.STRING;
			}
		}
	}
	
	private enum DataType {
		INTEGER, FLOAT, STRING, NCON;

	}

	/**
	 * Builds the limits from their string forms. An empty bound means no limit;
	 * a null inclusion flag falls back to DEFAULT_INCLUSION.
	 * @param absoluteMinimum
	 * @param absoluteMaximum
	 * @param recMinimum
	 * @param recMaximum
	 * @param isAboveAbsoluteMinimum
	 * @param isBelowAbsoluteMaximum
	 * @param isAboveRecommendedMinimum
	 * @param isBelowRecommendedMaximum
	 * @param type
	 */
	public InputLimits(
			String absoluteMinimum, String absoluteMaximum, String recMinimum, String recMaximum, 
			Boolean isAboveAbsoluteMinimum, Boolean isBelowAbsoluteMaximum, 
			Boolean isAboveRecommendedMinimum, Boolean isBelowRecommendedMaximum, String type) {
		
		// Bound strings must not be null, since equals is called on them; an empty string leaves
		// that side unbounded and non-numeric text throws NumberFormatException.
		if(!absoluteMinimum.equals(""))
			this.absoluteMinimum = Double.parseDouble(absoluteMinimum);
		else 
			this.absoluteMinimum = null;
		if(isAboveAbsoluteMinimum!=null) 
			absoluteMinimumIncluded = isAboveAbsoluteMinimum;
		else 
			absoluteMinimumIncluded = DEFAULT_INCLUSION;
		
		if(!absoluteMaximum.equals("")) 
			this.absoluteMaximum = Double.parseDouble(absoluteMaximum);
		else 
			this.absoluteMaximum = null;		
		if(isBelowAbsoluteMaximum!=null)
			absoluteMaximumIncluded = isBelowAbsoluteMaximum;
		else 
			absoluteMaximumIncluded = DEFAULT_INCLUSION;
		
		if(!recMinimum.equals(""))
			this.recommendedMinimum = Double.parseDouble(recMinimum);
		else
			this.recommendedMinimum = null;
		if(isAboveRecommendedMinimum!=null) 
			recommendedMinimumIncluded = isAboveRecommendedMinimum;
		else 
			recommendedMinimumIncluded = DEFAULT_INCLUSION;
		
		if(!recMaximum.equals(""))
			this.recommendedMaximum = Double.parseDouble(recMaximum);
		else 
			this.recommendedMaximum = null;
		if(isBelowRecommendedMaximum!=null) 
			recommendedMaximumIncluded = isBelowRecommendedMaximum;
		else 
			recommendedMaximumIncluded = DEFAULT_INCLUSION;
		
		this.dataType = processType(type);
	}

	/**
	 * Matching ignores case, so "INT" and "Float" match, while any other text, including "double",
	 * gives STRING, which skips range checks.
	 */
	private DataType processType(String input) {
		if(input.equalsIgnoreCase("int")) return DataType.INTEGER;
		if(input.equalsIgnoreCase("float")) return DataType.FLOAT;
		return DataType.STRING;
	}

	/**
	 * With the bound included, a value equal to it passes: minimum 0 included leaves 0 not below,
	 * while excluded makes 0 below. The other three checks follow the same pattern.
	 */
	private Boolean belowAbsolute(double value) {
		if(absoluteMinimum==null) return false;
		if(absoluteMinimumIncluded) return (value < absoluteMinimum);
		return (value <= absoluteMinimum);
	}

	private Boolean aboveAbsolute(double value) {
		if(absoluteMaximum==null) return false;
		if(absoluteMaximumIncluded) return (value > absoluteMaximum);
		return (value >= absoluteMaximum);
	}

	private Boolean belowRecommended(double value) {
		if(recommendedMinimum==null) return false;
		if(recommendedMinimumIncluded) return (value < recommendedMinimum);
		return (value <= recommendedMinimum);
	}

	private Boolean aboveRecommended(double value) {
		if(recommendedMaximum==null) return false;
		if(recommendedMaximumIncluded) return (value > recommendedMaximum);
		return (value >= recommendedMaximum);
	}

	/**
	 * INTEGER uses Integer.parseInt, so "2.5" fails there though it passes FLOAT; NCON rejects
	 * every value and STRING accepts every value.
	 */
	private boolean correctType(String value) {
		switch(dataType) {
		case FLOAT:
			try {
				Float.parseFloat(value);
			} catch (NumberFormatException wrongType) {
				return false;
			}
			return true;
		case INTEGER: 
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException wrongType) {
				return false;
			}
			return true;
		case NCON:
			return false;
		case STRING:
			return true;
		default:
			return true;
		}
	}
	
	/**
	 * Hard bounds win over soft ones. With absolute 0..100 and recommended 10..50: 150 gives
	 * NOSAVE, 60 gives WARNSAVE, 30 gives OKAY.
	 */
	public TableStatus evaluateInput(double value) {
		if(aboveAbsolute(value) || belowAbsolute(value)) return TableStatus.NOSAVE;
		if(belowRecommended(value) && !belowAbsolute(value)) return TableStatus.WARNSAVE;
		if(aboveRecommended(value) && !aboveAbsolute(value)) return TableStatus.WARNSAVE;
		return TableStatus.OKAY;
	}

	/**
	 * A value failing the type check is NOSAVE; a STRING-typed limit returns OKAY without looking
	 * at the bounds.
	 */
	public TableStatus evaluateInput(String value) {
		if(correctType(value)) {
			switch (dataType) {
			case FLOAT:
			case INTEGER:
				try {
					return evaluateInput(Double.parseDouble(value));
				} catch (NumberFormatException fail) {
					return TableStatus.NOSAVE;
				}
			case STRING:
				return TableStatus.OKAY;
			default:
				return TableStatus.NOSAVE;
			}
		} else {
			return TableStatus.NOSAVE;
		}
	}
}
