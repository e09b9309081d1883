package usda.weru.util;

public class Caster {


   // unchecked generic cast to the caller's expected type
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o)
    {
        // Nothing is checked here; a wrong type fails with ClassCastException where the caller
        // uses the result.
        return (T)o;
    }
}
