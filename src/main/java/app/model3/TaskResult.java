/*
 * Pairs a task status with its OCR output through three factory methods over a private
 * constructor. Only completed takes data, and pending and invalid always return null from getData.
 */
package app.model3;

public class TaskResult {
    public enum TaskStatus {
        PENDING,
        COMPLETED,
        INVALID
    }

    private final OcrResult data;
    private final TaskStatus status;

    private TaskResult(TaskStatus taskStatus, OcrResult result) {
        this.status = taskStatus;
        this.data = result;
    }

    public static TaskResult completed(OcrResult result) {
        return new TaskResult(TaskStatus.COMPLETED, result);
    }

    public static TaskResult invalid() {
        return new TaskResult(TaskStatus.INVALID, null);
    }

    public static TaskResult pending() {
        return new TaskResult(TaskStatus.PENDING, null);
    }

    public OcrResult getData() {
        return this.data;
    }

    public TaskStatus getStatus() {
        return this.status;
    }
}
