package continuation;

// What a suspend block resumes when it ends.
public interface Completion {
}
