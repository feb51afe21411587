/*
 * The completion is fixed at construction, so running the block against a different completion
 * needs create, which takes that completion as an argument.
 */
package coroutine;

import continuation.Completion;

// A suspend lambda's body: create copies it for a new run, invokeSuspend runs it.
public abstract class SuspendBlock implements Completion {
    public final Completion completion;

    protected SuspendBlock(Completion completion) {
        this.completion = completion;
    }

    public abstract Completion create(Object scope, Completion completion);

    public abstract Object invokeSuspend(Object result);
}
