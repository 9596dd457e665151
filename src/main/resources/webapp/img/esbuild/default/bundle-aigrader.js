// AI grader (qa/qaGraderAi.jsp): what the htmx markup of caricamento/QA/grader/LoadNewCallsHtmx calls.
// The calls controller asks for another batch only while the list has no "no more calls" row
// (LoadNewCallsHtmx.rowPlaceholder: the search ran out of calls, or failed).
function shouldLoadMoreCalls() {
  return !document.querySelector('#qa_calls .no_more_calls');
}

window.aigrader = { shouldLoadMoreCalls };
