package barc.birthremind.birthagecal;

/**
 * Difference between a current date and a date of birth in years, months and days. The three
 * calculate methods run in the order year, month, day; the result is read as
 * {days, months, years}. A negative day count borrows a month of 31 days, a negative month count
 * borrows a year.
 */
public class AgeCalculation {
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    private int resYear, resMonth, resDay;

    public void setCurrentDate(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setDateOfBirth(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void calculateYear() {
        resYear = endYear - startYear;
    }

    public void calculateMonth() {
        resMonth = endMonth - startMonth;
        if (resMonth < 0) {
            resMonth = resMonth + 12;
            resYear--;
        }
    }

    public void calculateDay() {
        resDay = endDay - startDay;
        if (resDay < 0) {
            resDay = resDay + 31;
            resMonth--;
            if (resMonth < 0) {
                resMonth = resMonth + 12;
                resYear--;
            }
        }
    }

    public int[] getCalculatedAge() {
        return new int[]{resDay, resMonth, resYear};
    }
}
