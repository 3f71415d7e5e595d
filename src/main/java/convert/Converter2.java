package convert;

public interface Converter2<From, To> {
    To convert(From source);
}
