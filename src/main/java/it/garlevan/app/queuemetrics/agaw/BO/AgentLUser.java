package it.garlevan.app.queuemetrics.agaw.BO;

import it.garlevan.tpf.common.containers.LUser;

/**
 * Extended LUser that also contains some extra data on the agent.
 * 
 * 
 */
public class AgentLUser extends LUser
{
  /**
   * Filled by ExtendedLogOn.extraLUserProcessing at login; otherwise 0.
   */
  int qm_supervisor = 0;
  int qm_location = 0;

  /**
   * What is the QM supervisor of the person?
   *
   * @return
   */
  public int getQMSupervisor() {
    return qm_supervisor;
  }

  /**
   * What is the QM location of the person?
   * 
   * @return
   */
  public int getQMLocation()
  {
    return qm_location;
  }
}
