package usda.weru.mcrew;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class JulianCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;
	public static final String sDateDelimeter = "/";
	public static final int kMonthField = 1;
	public static final int kDayField = 0;
	public static final int kYearField = 2;
	public static final int BC = 0;
	String date;

	public JulianCalendar() {
		// Starts at 1 January of year 1 BC.
		super(1, 0, 1, 0, 0, 0);
		set(ERA, BC);
		setLenient(false);
	getDate();
	}
	public JulianCalendar(int pYear, int pMonth, int pDay) {
		super(pYear, pMonth, pDay, 0, 0, 0);
	getDate();
	setLenient(false);
	}
	public JulianCalendar(Calendar pCalendar){
		super(1, 0, 1, 0, 0, 0);
		setLenient(false);
		if (pCalendar != null) {
			set(Calendar.YEAR, pCalendar.get(Calendar.YEAR));
			set(Calendar.MONTH, pCalendar.get(Calendar.MONTH));
			set(Calendar.DAY_OF_MONTH, pCalendar.get(Calendar.DAY_OF_MONTH));
		}
		getDate();
	}
	public JulianCalendar(String pCalStr){
		super(0, 0, 0, 0, 0, 0);
		setLenient(false);
		setDate(pCalStr);
		getDate();
	  }

	  public JulianCalendar(String pCalStr, String pCalStr2){
		super(0, 0, 0, 0, 0, 0);

	StringTokenizer tokenizer;
	  int[] date;
	  int tokenCount = 0;

		  tokenizer = new StringTokenizer(pCalStr, sDateDelimeter);
		  date = new int[3];

		  String token;
	  //convert first three substrings to integer for day, month, year
	  while(tokenizer.hasMoreElements())
	  {
		token = tokenizer.nextToken().trim();
		  // This constructor neither checks the token count nor disables leniency. More than three
		  // tokens overflow the array, and out-of-range days roll over.
		  date[tokenCount++] = Integer.parseInt(token);
	  }

	  //month is zero based in calendar
	  date[kMonthField]--;
		super.set(Calendar.YEAR, date[kYearField]);
		super.set(Calendar.MONTH, date[kMonthField]);
		super.set(Calendar.DAY_OF_MONTH, date[kDayField]);
	getDate();
	  }
    public String getDate()
    {
    	  // Unpadded day/month/year with a one-based month, e.g. "5/3/3"; toString gives
    	  // "05/03/03".
    	  date = get(DAY_OF_MONTH) + sDateDelimeter + (get(MONTH) + 1) + sDateDelimeter + get(YEAR);
    	  return date;
    }
	public void setDate(String pCalStr) throws IllegalArgumentException {
		StringTokenizer tokenizer = new StringTokenizer(pCalStr, sDateDelimeter);

		if (tokenizer.countTokens() != 3)
			throw new IllegalArgumentException("Wrong token count " + pCalStr);

		int[] date = new int[3];
		String token;
		int tokenCount = 0;

		// convert first three substrings to integer for day, month, year
		while (tokenizer.hasMoreElements()) {
			token = tokenizer.nextToken();
			date[tokenCount++] = Integer.parseInt(token);
		}

		// month is zero based in calendar
		date[kMonthField]--;

		// Only years 1 to 99 are accepted. The calendar is non-lenient, so an impossible day such
		// as 31/4/5 fails when fields are next computed.
		if (date[kYearField] > 0 && date[kYearField] <= 99)
			super.set(date[kYearField], date[kMonthField], date[kDayField]);
		else
			throw new IllegalStateException("Year out of bounds " + date[kYearField]);

	}
	public boolean feb29(){
		if ((get(MONTH) == 1) &&
		(get(DAY_OF_MONTH) == 29)) return true;
		return false;
	  }

	  @Override
	  public boolean after(Object when) {
	if (! (when instanceof JulianCalendar)) return false;
		JulianCalendar other = (JulianCalendar) when;

		// Compares year, month and day only, so equal dates and non-JulianCalendar arguments give
		// false.
		if (get(YEAR) > other.get(YEAR)) return true;
		if (get(YEAR) < other.get(YEAR)) return false;
		if (get(MONTH) > other.get(MONTH)) return true;
		if (get(MONTH) < other.get(MONTH)) return false;
		if (get(DAY_OF_MONTH) > other.get(DAY_OF_MONTH)) return true;
		if (get(DAY_OF_MONTH) < other.get(DAY_OF_MONTH)) return false;
		return false;
	  }

	  /**
	   * Member function to determine if two dates are the same;
	   * @param when
	   * @return
	   */
	  @Override
	  public boolean equals(Object when) {
		// Time of day and era are ignored.
		if (!(when instanceof JulianCalendar)) return false;
		JulianCalendar other = (JulianCalendar) when;
		if (get(YEAR) != other.get(YEAR)) return false;
		if (get(MONTH) != other.get(MONTH)) return false;
		if (get(DAY_OF_MONTH) != other.get(DAY_OF_MONTH)) return false;
		return true;
	  }

	  /**
	   * Follows equals: the year, month and day alone.
	   */
	  @Override
	  public int hashCode() {
		return (get(YEAR) * 12 + get(MONTH)) * 31 + get(DAY_OF_MONTH);
	  }

	  public JulianCalendar cloneDate(){
		    return new JulianCalendar(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH));
		  }

	  public JulianCalendar increment(){
		  // The last day of a month goes on to the 1st of the next, and 31 Dec to 1 Jan of the next
		  // year. 28 Feb increments to 1 Mar.
		  if (withinMonth(get(MONTH), get(DAY_OF_MONTH)+1))
			  set(DAY_OF_MONTH, get(DAY_OF_MONTH)+1);
		  else {
			  set(DAY_OF_MONTH, 1);
			  add(MONTH, 1);
		  }
		  return this;
	  }

	  /**
	   * Crosses at most one month boundary and uses 28-day February. 30 Jan + 5 becomes 4 Feb; 3
	   * Mar - 5 becomes 26 Feb.
	   */
	  public JulianCalendar increment(int input) {
		  if (withinMonth(get(MONTH), (get(DAY_OF_MONTH) + input)))
			  set(DAY_OF_MONTH, get(DAY_OF_MONTH) + input);
		  else {
			  //decrement calls, next month sets here.
			  if (input < 0) {
				  input += get(DAY_OF_MONTH);
				  //set month -1, going back a year from January
				  add(MONTH, -1);



				  //add the days in previous month according to the array
				  input += daysPerMonth[ get(MONTH) ];
				  set(DAY_OF_MONTH, input);
			  }
			  //increment calls, next month sets inside here
			  else if (input > 0) {
				  input += get(DAY_OF_MONTH);
				  //subtract old month normal days
				  input -= daysPerMonth[get(MONTH)];
				  //increase current month by one, going on a year from December
				  add(MONTH, 1);
				  set(DAY_OF_MONTH, input);

			  }
			}
		  return this;
	  }

	/**
	 * @return This method increments a year into the future
	 */
	public JulianCalendar incrementYear(int numYears)
	{
		set(YEAR, get(YEAR) + numYears);
		getDate();
		return this;
	}

	public JulianCalendar decrementYear(int numYears)
	{
		// Clamps at year 1, so year 3 minus 5 gives year 1.
		int next = get(YEAR) - numYears;
		//check to not go past year 1
		set(YEAR, (next > 0) ? next : 1);
		getDate();
		return this;
	}

	/**
	 * February is always 28 days; leap days are not counted.
	 */
	private final int[] daysPerMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	/**
		 * @param month ( month starts at 0, Jan = 0)
		 * @param day (day starts at 1, day-1 can be an indexed position)
		 * @return
		 */
	public boolean withinMonth(int month, int day) {

		// month must be 0 to 11 or daysPerMonth indexing throws.
		if (day < 1)
			return false;

		int totDays = daysPerMonth[month];

		if (day > totDays) {
		return false;
		}

		return true;
	}

	@Override
	public String toString() {
		//NOTE: adding 1 to Month in tostring method
		String year = Integer.toString(get(YEAR));
		String month = Integer.toString(get(MONTH) + 1);
		String day = Integer.toString(get(DAY_OF_MONTH));
		if (year.length() < 2) year = "0".concat(year);
		if (month.length() < 2) month = "0".concat(month);
		if (day.length() < 2) day = "0".concat(day);

		String retStr = day + sDateDelimeter  + month + sDateDelimeter +
		year;
		return retStr;
	  }
}
