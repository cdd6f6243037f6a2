// Stand-in for the coroutine library's coroutine context: what a dispatcher is handed with each
// task. The dispatchers here only pass it along.
package execution;

public interface ExecutionContext {
}
